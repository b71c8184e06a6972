/*
 * Wraps the native block-cipher bridge with fixed algorithm codes, so callers get SEED or ARIA256
 * whatever algorithm and mode AgentBean configures. Each method makes a new PniccJNI, checks its
 * arguments, and turns a null or empty native result into AgentException, so a normal return is
 * never empty. Key and IV come from the caller's SecretKey, and no state is kept between calls.
 */
package com.peltetor.agt5.module.cs;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.crypto.jni.PniccJNI;

/**
 * 대칭키 Cipher Util 클래스
 * 
 * - 특수 알고리즘(SEED, ARIA256) 모듈을 정의
 * 
 */
public class CipherBlockFix {

	/**
	 * Holds no fields, so any instance can be shared and its methods called in any order.
	 */
	public CipherBlockFix() {
	}

	// 시드 암호화
	public String encryptBySeed(byte[] bPlain, SecretKey secretKey) {
		String cipherText = "";

		// 파라미터 등 체크
		if (bPlain == null || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// 암호화 수행 (4 : SEED)
			PniccJNI pniccJni = new PniccJNI();
			// Unlike CipherBlock, the algorithm code is fixed here rather than read from
			// AgentBean, and only the key and IV are passed, with no MAC key.
			cipherText = pniccJni.BCipher_Encrypt((byte) 4, bPlain, secretKey.getKey(), secretKey.getIv());
			if (cipherText == null || "".equals(cipherText)) {
				throw new AgentException("Encrypt Data value is null : Algorithm[SEED]");
			}
		}
		return cipherText;
	}

	// 시드 복호화
	public byte[] decryptBySeed(String cipherText, SecretKey secretKey) {
		byte[] bPlain = null;

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText) || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// 복호화 수행 (4 : SEED)
			PniccJNI pniccJni = new PniccJNI();
			// Gives back the original bytes only for text made by encryptBySeed with the same
			// SecretKey; a null or empty native result raises below instead of being returned.
			bPlain = pniccJni.BCipher_Decrypt((byte) 4, cipherText, secretKey.getKey(), secretKey.getIv());
			if (bPlain == null || bPlain.length < 1) {
				throw new AgentException("Decrypt Data value is null : Algorithm[SEED]");
			}
		}
		return bPlain;
	}

	// 아리아 256 암호화
	public String encryptByAria(String plainText, String encoding, SecretKey secretKey) {
		String cipherText = "";

		// 파라미터 등 체크
		if (plainText == null || "".equals(plainText) || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// Encoding에 따른 byte[] 설정
			byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
			// 암호화 수행 (3 : ARIA256)
			PniccJNI pniccJni = new PniccJNI();
			// The bytes come from the encoding given to StrUtil.convertByteArray, so decryptByAria
			// must get the same encoding to restore the original string.
			cipherText = pniccJni.BCipher_Encrypt((byte) 3, bPlain, secretKey.getKey(), secretKey.getIv());
			if (cipherText == null || "".equals(cipherText)) {
				throw new AgentException("Encrypt Data value is null : Algorithm[ARIA256]");
			}
		}
		return cipherText;
	}

	// 아리아 256 복호화
	public String decryptByAria(String cipherText, String encoding, SecretKey secretKey) {
		String plainText = "";

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText) || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// 복호화 수행 (3 : ARIA256)
			PniccJNI pniccJni = new PniccJNI();
			byte[] bPlain = pniccJni.BCipher_Decrypt((byte) 3, cipherText, secretKey.getKey(), secretKey.getIv());
			if (bPlain == null || bPlain.length <= 0) {
				throw new AgentException("Decrypt Data value is null : Algorithm[ARIA256]");
			} else {
				// An empty string after conversion is treated as a failure and raises, so callers
				// never receive an empty plaintext.
				plainText = StrUtil.convertString(bPlain, encoding);
				if (plainText == null || "".equals(plainText)) {
					throw new AgentException("String to byte[] convert error : " + encoding);
				}
			}
		}
		return plainText;
	}

}
