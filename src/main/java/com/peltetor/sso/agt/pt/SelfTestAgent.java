/*
 * Runs four agent self-tests and reports each result as "Y" or "N" in a map. Three of the tests
 * compute checksums of files and compare them with expected values from IntgrtyConfig: the agent
 * config XML, the agent jar, and selected files in the crypto directory. The fourth test calls the
 * native power-up self-test and keeps any failure code in cryptoErrRet. A missing config bean, an
 * empty checksum or an exception yields "N" rather than an error.
 */
package com.peltetor.sso.agt.pt;

import com.peltetor.common.util.CheckSumUtil;
import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.framework.bean.IntgrtyBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.framework.config.IntgrtyConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class SelfTestAgent {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * Only the constructor sets this to 0, so a later successful run on the same instance keeps an
	 * earlier failure code.
	 */
	private int cryptoErrRet;

	public SelfTestAgent() {
		this.cryptoErrRet = 0;
	}

	public int getCryptoErrRet() {
		return this.cryptoErrRet;
	}
	
	/**
	 * Every step runs even when an earlier one fails. The map always holds the same four keys.
	 */
	public HashMap<String, String> execute() {

		HashMap<String, String> agtResult = new HashMap<String, String>();

		// step 1
		boolean flag = intgrtyAgentConfigTest();
		agtResult.put("intgrtyAgentConfig", (flag ? "Y" : "N"));

		// step 2
		flag = intgrtyAgentModuleTest();
		agtResult.put("intgrtyAgentModule", (flag ? "Y" : "N"));

		// step 3
		flag = intgrtyPassniCryptoTest();
		agtResult.put("intgrtyPassniCrypto", (flag ? "Y" : "N"));

		//	step 4
		flag = cryptoTest();
		agtResult.put("cryptoTest", (flag ? "Y" : "N"));

		return agtResult;
	}

	/**
	 * 암호화모듈 자가시험
	 */
	private boolean cryptoTest() {
		
	    boolean flag = false;
	    
	    PniccJNI pniccJNI = new PniccJNI();
	    // Only a return value of 1 counts as a pass; any other value is kept for getCryptoErrRet.
	    int cryptoRet = pniccJNI.SELFTEST_DoPowerUpSelfTest();
	    if (cryptoRet == 1) {
	        flag = true;
	    } else {
	        this.cryptoErrRet = cryptoRet;
	    }
		
		return flag;
	}
	
	/**
	 * pni-config-properties.xml 무결성 검증
	 */
	private boolean intgrtyAgentConfigTest() {
		
	    boolean flag = false;

		AgentConfig agtConfig = AgentConfig.getInstance();
		String webinfPath = agtConfig.getWebinfPath();

		String filePath = webinfPath + File.separator + "spconfig" + File.separator + "pni-config-properties.xml";

		// 무결성 로딩
		IntgrtyConfig intgrtyConfig = IntgrtyConfig.getInstance();
		IntgrtyBean intgrtyBean = intgrtyConfig.getIntgrtyBean();
		if (intgrtyBean != null) {
			// NVL turns a missing expected value into "". Because the computed checksum must be
			// non-empty, an empty expected value can never match.
			String src_configxml = StrUtil.NVL(intgrtyBean.getAgent_config());
			String flag_configxml = verifyChecksum(filePath, src_configxml);

			if ("Y".equals(flag_configxml)) {
				flag = true;
			}
		}

		return flag;
	}
	
	/**
	 * 에이전트 jar 무결성 검증
	 */
	private boolean intgrtyAgentModuleTest() {
		
		boolean flag = false;

		AgentConfig agtConfig = AgentConfig.getInstance();
		String webinfPath = agtConfig.getWebinfPath();
		String agtJarName = agtConfig.getAgtJarName();

		// The jar name comes from AgentConfig, so the file checked is whatever jar name it reports
		// under WEB-INF/lib.
		String filePath = webinfPath + File.separator + "lib" + File.separator + agtJarName;

		// 무결성 로딩
		IntgrtyConfig intgrtyConfig = IntgrtyConfig.getInstance();
		IntgrtyBean intgrtyBean = intgrtyConfig.getIntgrtyBean();
		if (intgrtyBean != null) {
			String src_agentmodule = StrUtil.NVL(intgrtyBean.getAgent_module());

			String flag_agentmodule = verifyChecksum(filePath, src_agentmodule);
			if ("Y".equals(flag_agentmodule)) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * crypto 폴더에서 이름에 passni, pni가 포함된 파일 무결성 검증
	 */
	private boolean intgrtyPassniCryptoTest() {
		
		boolean flag = false;

		AgentConfig agtConfig = AgentConfig.getInstance();
		// Without an agent bean there is no crypto path, so the test fails at once.
		if (agtConfig.getAgentBean() == null) {
			return flag;
		}
		String crypto_file_path = agtConfig.getAgentBean().getCrypto_file_path();

		// 무결성 로딩
		IntgrtyConfig intgrtyConfig = IntgrtyConfig.getInstance();
		IntgrtyBean intgrtyBean = intgrtyConfig.getIntgrtyBean();
		if (intgrtyBean != null) {
			String src_passniCrypto = StrUtil.NVL(intgrtyBean.getPassni_crypto());

			String flag_passniCrypto = verifyChecksumCryptoDir(crypto_file_path, src_passniCrypto);
			
			if ("Y".equals(flag_passniCrypto)) {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * 체크섬 검증
	 * 
	 * @param filePath String
	 * @param src_checksum String
	 * @return String
	 */
	private String verifyChecksum(String filePath, String src_checksum) {

		String rlt = "N";

		// Exceptions are logged and reported as "N" instead of being thrown, so execute can still
		// run the remaining steps.
		try {
			String dst_checksum = CheckSumUtil.getFileCheckSum(filePath);
			if (dst_checksum != null && !"".equals(dst_checksum)) {
				if (dst_checksum.equals(src_checksum)) {
					rlt = "Y";
				}
			}
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return rlt;
	}
	
	/**
	 * 체크섬 검증(crypto 폴더에서 이름에 passni, pni가 포함된 파일만)
	 */
	private String verifyChecksumCryptoDir(String dirPath, String src_checksum) {

		String rlt = "N";

		try {
		    // Names are lowercased before matching, and a file whose name matches both entries is
		    // added only once because of the break.
		    String[] fileNames = new String[] {"passni", "pni"};
		    
			String dst_checksum = getChecksumDirectoryChildrenInclude(dirPath, fileNames);
			if (dst_checksum != null && !"".equals(dst_checksum)) {
				if (dst_checksum.equals(src_checksum)) {
					rlt = "Y";
				}
			}
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return rlt;
	}
	
	/**
	 * 디렉토리 바로 아래 파일 중 소문자 파일명에 지정 문자열이 포함된 파일들의 checksum
	 */
	private String getChecksumDirectoryChildrenInclude(String dirPath, String[] includeFileNames) throws Exception {

		List<String> filePathList = new ArrayList<String>();

		File dir = new File(dirPath);

		// A missing path or a path that is not a directory leaves the list empty, and that empty
		// list is still passed to getFilesCheckSum.
		if (dir.exists() && dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				// Only direct children are scanned; subdirectories are skipped by the isFile
				// check.
				for (File file : files) {
					if (file.isFile()) {
						for (int i = 0; i < includeFileNames.length; i++) {
							// For example, "PniCrypto.so" lowercases to "pnicrypto.so", which
							// contains "pni", so it is included, while "libcrypto.so" is left out.
							if (file.getName() != null && file.getName().toLowerCase().contains(includeFileNames[i])) {
								filePathList.add(dir.getPath() + File.separator + file.getName());
								break;
							}
						}
					}
				}
			}
		}

		return CheckSumUtil.getFilesCheckSum(filePathList);
	}

}
