package com.peltetor.sso.agt.cs;

import com.peltetor.common.util.Hex;
import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.RSA;
import com.peltetor.framework.config.AgentConfig;

import java.util.logging.Logger;

/**
 * RSA 사용 모듈
 */
public class CipherRSA {

	/**
	 * Ciphertext leaves encrypt as a hex string, and decrypt expects that hex form back.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * 사용자 공개키 기반 암호화
	 * @param data : 암호화 대상 byte array 데이터
	 * @param publicKey : 공개키
	 * @return String : 암호화 문자열(Hex Type)
	 */
	public String encrypt(byte[] data, String publicKey) {

		String retVal = "";
		if (data == null || data.length <= 0 || publicKey == null || "".equals(publicKey)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		RSA rsa = new RSA();
		// RSA-OAEP caps the input below the key size in bytes. Oversized data fails here and
		// returns "".
		byte[] cipher = rsa.OAEP_Encrypt(data, publicKey);

		if (cipher == null || cipher.length <= 0) {
			LOGGER.severe("Encrypt Data value is null");
			return retVal;
		}

		retVal = Hex.encode(cipher);

		return retVal;
	}

	/**
	 * 사용자 개인키 기반 복호화
	 * @param cipher : 복호화 대상 문자열(Hex Type)
	 * @param privateKey : 개인키
	 * @return byte[] : 복호화 byte array 데이터
	 */
	public byte[] decrypt(String cipher, String privateKey) {

		byte[] retVal = null;
		if (cipher == null || "".equals(cipher) || privateKey == null || "".equals(privateKey)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		RSA rsa = new RSA();
		// Input is hex-decoded before decryption, so it must be the output of encrypt.
		retVal = rsa.OAEP_Decrypt(Hex.decode(cipher), privateKey);

		if (retVal == null || retVal.length <= 0) {
			LOGGER.severe("Decrypt Data value is null");
			return retVal;
		}

		return retVal;
	}

	/**
	 * 사용자 개인키 기반 서명생성
	 * @param data : 서명 대상 문자열
	 * @param privateKey : 개인키
	 * @return String : 서명데이터
	 */
	public String sign(String data, String privateKey) {

		String retVal = "";
		// Encoding is read from agent configuration before the argument check. Sign and verify
		// must use the same encoding, since the signature covers these bytes.
		String encoding = AgentConfig.getInstance().getAgentBean().getEncoding();
		if (data == null || "".equals(data)
				|| encoding == null || "".equals(encoding)
				|| privateKey == null || "".equals(privateKey)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		RSA rsa = new RSA();
		retVal = rsa.SSA_Sign(StrUtil.convertByteArray(data, encoding), privateKey);

		if (retVal == null || "".equals(retVal)) {
			LOGGER.severe("Signature value is null");
			return retVal;
		}

		return retVal;
	}

	/**
	 * 사용자 공개키 기반 서명검증
	 * @param data : 서명 대상 문자열
	 * @param publicKey : 공개키
	 * @param signdata : 서명데이터
	 * @return boolean : 검증처리결과(성공=true)
	 */
	public boolean verify(String data, String publicKey, String signdata) {

		boolean retVal = false;
		String encoding = AgentConfig.getInstance().getAgentBean().getEncoding();
		if (data == null || "".equals(data) || encoding == null || "".equals(encoding)
				|| publicKey == null || "".equals(publicKey)
				|| signdata == null || "".equals(signdata)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		RSA rsa = new RSA();
		// The SSA_Verify result is returned as is. Argument failures give false.
		retVal = rsa.SSA_Verify(StrUtil.convertByteArray(data, encoding), publicKey, signdata);

		return retVal;
	}

}
