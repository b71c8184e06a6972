package com.peltetor.sso.agt.cs;

import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.util.logging.Logger;

/**
 * 블럭암호화 모듈
 */
public class CipherBlock {

	/**
	 * Master-key methods call the private helpers with isLegacy=true, and methods taking a
	 * caller's key use false. The two groups call different JNI functions, so text must be
	 * decrypted by the same group that encrypted it.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * 대칭키(MasterKey Load) + 에이전트 환경파일 데이터 기반 암호화
	 * @param data : 암호화 대상 데이터
	 * @return String : 암호화 문자 데이터
	 */
	public String encrypt(String data) {

		// Failures return "" after a SEVERE log. Nothing is thrown from these methods.
		String retVal = "";
		if (data == null || "".equals(data)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		String encoding = agentBean.getEncoding();

		// 로컬키 로딩
		KeyStorage keys = KeyStorage.getInstance();
		// The master key is looked up by this class-name string. A missing entry stops the call.
		SecretKey masterKey = (SecretKey) keys.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
		if (masterKey == null) {
			LOGGER.severe("Master Key load error");
			return retVal;
		}

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(data, encoding);
		if (param == null || param.length <= 0) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		// Bytes are in the configured agent encoding, so decrypt(String) must convert back with
		// the same encoding.
		retVal = this.encrypt(param, true, masterKey);

		return retVal;
	}

	/**
	 * 대칭키(MasterKey Load) + 에이전트 환경파일 데이터 기반 암호화
	 * @param data : 암호화 대상 데이터
	 * @return String : 암호화 문자 데이터
	 */
	public String encrypt(byte[] data) {

		// Raw bytes are used as given, so no agent bean is read here. The private encrypt still
		// reads it for algorithm and mode.
		String retVal = "";
		if (data == null || data.length <= 0) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 로컬키 로딩
		KeyStorage keys = KeyStorage.getInstance();
		SecretKey masterKey = (SecretKey) keys.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
		if (masterKey == null) {
			LOGGER.severe("Master Key load error");
			return retVal;
		}

		retVal = this.encrypt(data, true, masterKey);

		return retVal;
	}

	/**
	 * 대칭키(MasterKey Load) + 에이전트 환경파일 데이터 기반 복호화
	 * @param data : 복호화 대상 데이터
	 * @return String : 복호화 문자 데이터
	 */
	public String decrypt(String data) {

		String retVal = "";
		if (data == null || "".equals(data)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		String encoding = agentBean.getEncoding();

		// 로컬키 로딩
		KeyStorage keys = KeyStorage.getInstance();
		SecretKey masterKey = (SecretKey) keys.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
		if (masterKey == null) {
			LOGGER.severe("Master Key load error");
			return retVal;
		}

		// An empty or failed result leaves "", so an empty plaintext and a failure look the same
		// to the caller.
		byte[] plainStr = this.decrypt(data, true, masterKey);
		if (plainStr != null && plainStr.length > 0) {
			retVal = StrUtil.convertString(plainStr, encoding);
		}

		return retVal;
	}

	/**
	 * 대칭키(MasterKey Load) + 에이전트 환경파일 데이터 기반 복호화
	 * @param data : 복호화 대상 데이터
	 * @return byte[] : 복호화 byte Array 데이터
	 */
	public byte[] decrypt(String data, int idx) {

		// Returns the decrypted bytes with no charset conversion, or null on any failure.
		byte[] plainStr = null;
		if (data == null || "".equals(data)) {
			LOGGER.severe("Parameter value is null");
			return plainStr;
		}

		// 로컬키 로딩
		KeyStorage keys = KeyStorage.getInstance();
		SecretKey masterKey = (SecretKey) keys.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
		if (masterKey == null) {
			LOGGER.severe("Master Key load error");
			return plainStr;
		}

		plainStr = this.decrypt(data, true, masterKey);

		return plainStr;
	}

	/**
	 * 외부 대칭키 + 외부문자열 데이터 기반 암호화
	 * @param plain : 암호화 대상 데이터
	 * @param encoding : 대상데이터 문자열변환 인코딩 셋
	 * @param secretKey : 암호화 대칭키
	 * @return String : 암호화 문자 데이터
	 */
	public String encrypt(String plain, String encoding, SecretKey secretKey) {

		String retVal = "";
		// Encoding is required here, because the agent configuration is not consulted for it.
		if (plain == null || "".equals(plain)
				|| encoding == null || "".equals(encoding)
				|| secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(plain, encoding);
		if (param == null || param.length <= 0) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		retVal = this.encrypt(param, false, secretKey);

		return retVal;
	}

	/**
	 * 외부 대칭키 + 외부문자열 데이터 기반 암호화
	 * @param plain : 암호화 대상 데이터
	 * @param secretKey : 암호화 대칭키
	 * @return String : 암호화 문자 데이터
	 */
	public String encrypt(byte[] plain, SecretKey secretKey) {

		String retVal = "";
		if (plain == null || plain.length <= 0
				|| secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}
		retVal = this.encrypt(plain, false, secretKey);

		return retVal;
	}

	/**
	 * 외부 대칭키 + 외부문자열 데이터 기반 복호화
	 * @param cipher : 복호화 타겟 데이터
	 * @param encoding : 대상데이터 문자열변환 인코딩 셋
	 * @param secretKey : 복호화 대칭키
	 * @return String : 복호화 문자 데이터
	 */
	public String decrypt(String cipher, String encoding, SecretKey secretKey) {

		String retVal = "";
		if (cipher == null || "".equals(cipher)
				|| encoding == null || "".equals(encoding)
				|| secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// If decryption yields nothing, "" is returned without a conversion log.
		byte[] plainStr = this.decrypt(cipher, false, secretKey);
		if (plainStr != null && plainStr.length > 0) {

			retVal = StrUtil.convertString(plainStr, encoding);

			if (retVal == null || "".equals(retVal)) {
				LOGGER.severe("String to byte[] convert error : " + encoding);
				return retVal;
			}
		}

		return retVal;
	}

	/**
	 * 외부 대칭키 + 외부문자열 데이터 기반 복호화
	 * @param cipher : 복호화 타겟 데이터
	 * @param secretKey : 복호화 대칭키
	 * @return byte[] : 복호화 byte Array 데이터
	 */
	public byte[] decrypt(String cipher, SecretKey secretKey) {

		byte[] retVal = null;
		if (cipher == null || "".equals(cipher)
							|| secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		retVal = this.decrypt(cipher, false, secretKey);

		return retVal;
	}

	/**
	 * 지정 대칭키 암호화 (환경파일의 알고리즘/모드 기반 동작)
	 * @param param : 암호화 대상 byte array 데이터
	 * @param isLegacy : Legacy 타입(true=기존 JNI 함수, false=확장 JNI 함수)
	 * @param secretKey : 대칭키
	 * @return String : 암호화 문자 데이터
	 */
	private String encrypt(byte[] param, boolean isLegacy, SecretKey secretKey) {

		String retVal = "";

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		// Algorithm and mode are read from configuration on every call. Ciphertext only decrypts
		// under the same settings that produced it.
		byte algorithm = agentBean.getAlgorithm();
		String mode = agentBean.getAlgorithm_mode();

		// 암호화 처리
		PniccJNI nicc = new PniccJNI();
		// The constant is the receiver, so a null mode falls to the final else instead of
		// throwing.
		if (AgentConfig.CBC_MODE.equals(mode)) {

			if (isLegacy) {
				retVal = nicc.BCipher_Encrypt(algorithm, param, secretKey.getKey(), secretKey.getIv());
			} else {
				retVal = nicc.BCipher_Encrypt2(algorithm, param, secretKey.getKey(), secretKey.getIv());
			}

			if (retVal == null || "".equals(retVal)) {
				LOGGER.severe("Encrypt Data value is null : Algorithm[" + algorithm + "], CBC Mode");
				return retVal;
			}

		} else if (AgentConfig.CCM_MODE.equals(mode)) {

			if (isLegacy) {
				// CCM also needs the MAC key and AgentConfig.CCM_MODE_LEN. isLegacy maps to flag
				// 0x0, otherwise 0x1, on the same JNI function.
				retVal = nicc.BCipher_Encrypt_ccm(algorithm, (byte) 0x0, param, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), AgentConfig.CCM_MODE_LEN);
			} else {
				retVal = nicc.BCipher_Encrypt_ccm(algorithm, (byte) 0x1, param, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), AgentConfig.CCM_MODE_LEN);
			}

			if (retVal == null || "".equals(retVal)) {
				LOGGER.severe("Encrypt Data value is null : Algorithm[" + algorithm + "], CCM Mode");
				return retVal;
			}

		} else {
			// An unknown mode returns "" here, and null from decrypt.
			LOGGER.severe("Encrypt Algorithm Mode [" + mode +  "] Incorrect");
		}

		return retVal;
	}

	/**
	 * 지정 대칭키 복호화 (환경파일의 알고리즘/모드 기반 동작)
	 * @param param : 복호화 대상 문자 데이터
	 * @param isLegacy : Legacy 타입(true=기존 JNI 함수, false=확장 JNI 함수)
	 * @param secretKey : 대칭키
	 * @return byte[] : 복호화 byte array 데이터
	 */
	private byte[] decrypt(String param, boolean isLegacy, SecretKey secretKey) {

		byte[] retVal = null;

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		byte algorithm = agentBean.getAlgorithm();
		String mode = agentBean.getAlgorithm_mode();

		// 복호화 처리
		PniccJNI nicc = new PniccJNI();
		if (AgentConfig.CBC_MODE.equals(mode)) {

			if (isLegacy) {
				retVal = nicc.BCipher_Decrypt(algorithm,  param, secretKey.getKey(), secretKey.getIv());
			} else {
				retVal = nicc.BCipher_Decrypt2(algorithm, param, secretKey.getKey(), secretKey.getIv());
			}

			if (retVal == null || retVal.length < 1) {
				LOGGER.severe("Decrypt Data value is null : Algorithm[" + algorithm + "], CBC Mode");
				return retVal;
			}

		} else if (AgentConfig.CCM_MODE.equals(mode)) {

			if (isLegacy) {
				// The flag and length must match what encrypt used for this text.
				retVal = nicc.BCipher_Decrypt_ccm(algorithm, (byte) 0x0, param, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), AgentConfig.CCM_MODE_LEN);
			} else {
				retVal = nicc.BCipher_Decrypt_ccm(algorithm, (byte) 0x1, param, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), AgentConfig.CCM_MODE_LEN);
			}

			if (retVal == null || retVal.length < 1) {
				LOGGER.severe("Decrypt Data value is null : Algorithm[" + algorithm + "], CCM Mode");
				return retVal;
			}

		} else {
			LOGGER.severe("Decrypt Algorithm Mode [" + mode + "] Incorrect");
		}

		return retVal;
	}
}
