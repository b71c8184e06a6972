/*
 * Runs up to three self-checks and returns each result as a boolean in a map keyed "moduleTest",
 * "cryptoTest" and "intgrtyTest". The module check decrypts caller-supplied ciphertext with the
 * stored CalculateKey, compares it with the expected plaintext, then verifies an HMAC. The crypto
 * check calls the native power-up self-test. The integrity check compares checksums of the agent's
 * config file and jar against expected values from the integrity configuration. An exception
 * leaves the affected flags false.
 */
package com.peltetor.agt5.module.pt;

import com.peltetor.agt5.common.util.CheckSumUtil;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.bean.IntgrtyBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.framework.config.IntgrtyConfig;
import com.peltetor.agt5.framework.log.PniLogger;
import com.peltetor.agt5.module.cs.CipherBlock;
import com.peltetor.agt5.module.cs.Digest;
import com.peltetor.agt5.module.cs.key.KeyStorage;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.crypto.jni.PniccJNI;

import java.io.File;
import java.util.HashMap;

/**
 * <pre>
 * 자가시험 API
 * 
 * 1. 모듈 테스트       -> 전달받은 테스트용 데이터의 복호화 및 hMac 검증
 * 2. 암호모듈 동작 테스트 -> 암호모듈 자가시험 수행
 * 3. 무결성 테스트       -> 설정 파일 및 Agent jar 의 체크섬 검증
 * </pre>
 */
public class SelfTestAgent {
	private static final PniLogger LOGGER = PniLogger.getLogger();
	
	/*
	 * 1. 모듈 테스트
	 * 2. 암호모듈 동작 테스트
	 * 3. 무결성 테스트(체크섬)
	 */
	public HashMap<String, Boolean> execute(String ser_r, String ser_e, String ser_s){
		boolean moduleTestFlag 	= false;
		boolean cryptoTestFlag 	= false;
		boolean intgrtyTestFlag = false;
		try {
			// ser_r is the expected plaintext, ser_e the ciphertext and ser_s the HMAC; a null
			// ser_r throws at the equals call, is logged here, and the flag stays false.
			moduleTestFlag	= moduleTest(ser_r, ser_e, ser_s);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		// Both checks share one try block, so if cryptoTest throws, intgrtyTest never runs and its
		// flag is reported false as well.
		try {
			cryptoTestFlag	= cryptoTest();
			intgrtyTestFlag	= intgrtyTest();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}

		HashMap<String, Boolean> dataMap = new HashMap<String, Boolean>();
		dataMap.put("moduleTest", moduleTestFlag);
		dataMap.put("cryptoTest", cryptoTestFlag);
		dataMap.put("intgrtyTest", intgrtyTestFlag);
		
		return dataMap;
	}

	/*
	 * 1. 암호모듈 동작 테스트
	 * 2. 무결성 테스트(체크섬)
	 * 모듈 테스트는 수행하지 않고 성공으로 처리한다.
	 */
	public HashMap<String, Boolean> execute(){
		boolean cryptoTestFlag 	= false;
		boolean intgrtyTestFlag = false;
		try {
			cryptoTestFlag	= cryptoTest();
			intgrtyTestFlag	= intgrtyTest();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		
		HashMap<String, Boolean> dataMap = new HashMap<String, Boolean>();
		dataMap.put("moduleTest", true);
		dataMap.put("cryptoTest", cryptoTestFlag);
		dataMap.put("intgrtyTest", intgrtyTestFlag);
		
		return dataMap;
	}

	/*
	 * KeyStorage 의 CalculateKey 로
	 * 복호화 및 hMac 검증을 수행하고
	 * 인터페이스로 전달받은 테스트용 데이터와 같은지 여부를 판단하여 자가시험 성공 여부를 결정
	 */
	private boolean moduleTest(String ser_r, String ser_e, String ser_s) {
		CipherBlock cipherBlock = new CipherBlock();
		AgentBean agentBean 	= AgentConfig.getInstance().getAgentBean();
		
		if (agentBean != null) {
			KeyStorage keyStorage 	= KeyStorage.getInstance();
			SecretKey calculateKey 	= (SecretKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.CalculateKey");
			if (calculateKey != null) {
				// Falls back to UTF-8 when the agent bean gives no encoding, so decryption always
				// has a charset.
				String encoding	= StrUtil.NVL(agentBean.getEncoding(), "UTF-8");
				String decryptData = cipherBlock.decrypt(ser_e, encoding, calculateKey);

				// The HMAC is only checked after decryption succeeds and matches ser_r, so a
				// failed decryption or a mismatch returns false without verifying it.
				if (decryptData != null && ser_r.equals(decryptData)) {

					Digest digest = new Digest();
					if (digest.verifyHmac(decryptData, ser_s, calculateKey)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/*
	 * 암호모듈 동작 테스트
	 */
	private boolean cryptoTest() {
		PniccJNI pniccJni = new PniccJNI();
		int nRet = pniccJni.SELFTEST_DoPowerUpSelfTest();
		
		// Only a native return code of exactly 1 counts as a pass; any other value, such as 0 or a
		// negative error code, is a failure.
		if (nRet == 1) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 무결성 테스트
	 * Agent 루트 경로 기준의 설정 파일과 Agent jar 체크섬을 검증한다.
	 */
	private boolean intgrtyTest() {
		String agent_root_path 	= "";
		String agent_jar_name 	= "";
		
		AgentBean agentBean 	= AgentConfig.getInstance().getAgentBean();
		if (agentBean != null) {
			agent_root_path = agentBean.getAgent_root_path();
			// The jar name is the fixed prefix plus the configured version plus ".jar"; version
			// 5.0 gives a name ending in "-5.0.jar".
			agent_jar_name 	= "passni-sso-agent-"+ agentBean.getAgent_version() +".jar";
		}
		// With no agent bean the root path stays empty and the check fails without touching the
		// file system.
		if (!"".equals(agent_root_path)) {
			String pni_config_path 	= agent_root_path + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "spconfig" + File.separator + "pni5-config.xml";
			String pni_jar_path 	= agent_root_path + File.separator + "WEB-INF" + File.separator + "lib" 		+ File.separator + agent_jar_name;
			
            IntgrtyBean intgrtyBean = IntgrtyConfig.getInstance().getIntgrtyBean();
            if (intgrtyBean != null) {
            	String pni_config_checksum 	= intgrtyBean.getPni_config();
            	String pni_jar_checksum 	= intgrtyBean.getPni_jar();
            	
            	boolean pniConfigFlag = verifyChecksum(pni_config_path, pni_config_checksum);
            	// Both checksums are computed even if the first fails, and both must match for the
            	// check to pass.
            	boolean pniJarFlag = verifyChecksum(pni_jar_path, pni_jar_checksum);
            	
            	if(pniConfigFlag && pniJarFlag){
            		return true;
            	}
            }
		}
	
		return false;
	}
	
	private boolean verifyChecksum(String filePath, String checksum) {
		try {
			String newChecksum = CheckSumUtil.getFileCheckSum(filePath);
			// The comparison ignores case, so upper- and lower-case hex digests match; a null or
			// empty computed checksum, or a null expected value, fails.
			if (newChecksum != null && !"".equals(newChecksum) && newChecksum.equalsIgnoreCase(checksum)) {
				return true;
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return false;
	}	
	
}
