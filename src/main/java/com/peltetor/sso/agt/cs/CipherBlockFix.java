package com.peltetor.sso.agt.cs;

import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.util.logging.Logger;

/**
 * 블럭암호화 모듈
 */
public class CipherBlockFix {

	/**
	 * Algorithm codes are fixed here and agent configuration is never read. Each decrypt must use
	 * the same code, key and IV as its matching encrypt.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * Seed
	 * @param plain : 암호화 대상 byte array 데이터
	 * @param secretKey : 암호화 대칭키
	 * @return String : 암호화 문자열
	 */
	public String encryptBySeed(byte[] plain, SecretKey secretKey) {

		String retVal = "";
		// Only null is rejected, so an empty array is still handed to the JNI call.
		if (plain == null || secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 암호화 처리
		PniccJNI nicc = new PniccJNI();
		// This is the same JNI function CipherBlock uses for legacy CBC, but with a fixed
		// algorithm code.
		retVal = nicc.BCipher_Encrypt((byte) 0x4, plain, secretKey.getKey(), secretKey.getIv());

		if (retVal == null || "".equals(retVal)) {
			LOGGER.severe("Encrypt Data value is null : Algorithm[SEED]");
			return retVal;
		}

		return retVal;
	}

	/**
	 * Seed
	 * @param cipher : 복호화 대상 문자열
	 * @param secretKey : 복호화 대칭키
	 * @return byte[] : 복호화 byte array 데이터
	 */
	public byte[] decryptBySeed(String cipher, SecretKey secretKey) {

		byte[] retVal = null;
		if (cipher == null || "".equals(cipher) || secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 복호화 처리
		PniccJNI nicc = new PniccJNI();
		retVal = nicc.BCipher_Decrypt((byte) 0x4, cipher, secretKey.getKey(), secretKey.getIv());

		if (retVal == null || retVal.length < 1) {
			LOGGER.severe("Decrypt Data value is null : Algorithm[SEED]");
			return retVal;
		}

		return retVal;
	}

	/**
	 * ARIA
	 * @param plain : 암호화 대상 문자열 데이터
	 * @param encoding : 문자열 변환 인코딩 셋
	 * @param secretKey : 암호화 대칭키
	 * @return String : 암호화 문자열
	 */
	public String encryptByAria(String plain, String encoding, SecretKey secretKey) {

		String retVal = "";
		if (plain == null || "".equals(plain) || secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(plain, encoding);

		// 암호화 처리
		PniccJNI nicc = new PniccJNI();
		// The ciphertext only decrypts with decryptByAria and the same key and IV.
		retVal = nicc.BCipher_Encrypt((byte) 0x3, param, secretKey.getKey(), secretKey.getIv());

		if (retVal == null || "".equals(retVal)) {
			LOGGER.severe("Encrypt Data value is null : Algorithm[ARIA256]");
			return retVal;
		}

		return retVal;
	}

	/**
	 * ARIA
	 * @param cipher : 복호화 대상 문자열
	 * @param encoding : 문자열 변환 인코딩 셋
	 * @param secretKey : 복호화 대칭키
	 * @return String : 복호화 문자 데이터
	 */
	public String decryptByAria(String cipher, String encoding, SecretKey secretKey) {

		String retVal = "";
		if (cipher == null || "".equals(cipher) || secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		// 복호화 처리
		PniccJNI nicc = new PniccJNI();
		// Empty output counts as failure, so an empty plaintext cannot be recovered as text.
		byte[] plainData = nicc.BCipher_Decrypt((byte) 0x3, cipher, secretKey.getKey(), secretKey.getIv());

		if (plainData == null || plainData.length <= 0) {
			LOGGER.severe("Decrypt Data value is null : Algorithm[ARIA256]");
			return retVal;
		}

		// This must be the same encoding used in encryptByAria, or the text will not round-trip.
		retVal = StrUtil.convertString(plainData, encoding);

		if (retVal == null || "".equals(retVal)) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		return retVal;
	}
}
