package com.peltetor.agt5.module.cs;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.crypto.RSA;
import com.peltetor.crypto.util.Hex;

/**
 * 비대칭키 Cipher Util 클래스
 * 
 * - 비대칭키 암호화로 사용되는 RSA-OAEP (RSA Optimal Asymmetric Encryption Padding) 사용
 * 
 */
public class CipherRSA {

	public CipherRSA() {
	}

	// 암호화(파라미터 : byte[] / 공개키 / 반환 : hex 인코딩 암호문)
	public String encrypt(byte[] bPlain, String publicKey) {
		// The result is hex text, and decrypt expects exactly this form because it hex-decodes
		// before OAEP decryption.
		String rtnData = "";

		// 파라미터 등 체크
		if (bPlain == null || bPlain.length <= 0 || publicKey == null || "".equals(publicKey)) {
			throw new AgentException("Parameter value is null");
		} else {
			RSA rsa = new RSA();
			byte[] bCipher = rsa.OAEP_Encrypt(bPlain, publicKey);
			if (bCipher == null || bCipher.length <= 0) {
				throw new AgentException("Encrypt Data value is null");
			} else {
				rtnData = Hex.encode(bCipher);
			}
		}
		return rtnData;
	}

	// 복호화(파라미터 : 암호문 / 개인키 / 반환 : byte[])
	public byte[] decrypt(String cipherText, String privateKey) {
		byte[] rtnData = null;

		// 파라미터 등 체크 
		if (cipherText == null || "".equals(cipherText) || privateKey == null || "".equals(privateKey)) {
			throw new AgentException("Parameter value is null");
		} else {
			RSA rsa = new RSA();
			rtnData = rsa.OAEP_Decrypt(Hex.decode(cipherText), privateKey);
			// An empty result counts as failure; since encrypt rejects empty input, a zero-length
			// message cannot round-trip.
			if (rtnData == null || rtnData.length <= 0) {
				throw new AgentException("Decrypt Data value is null");
			}
		}
		return rtnData;
	}

}
