/*
 * Holds an ECC key pair as hex strings, with the public key as X followed by Y. zeroize drops both
 * references, so the getters return null afterwards.
 */
package com.peltetor.sso.agt.cs.key;

/**
 * ECC 키 : 공개키(Hex X||Y), 개인키(Hex)
 */
public class ECCKey {

	private String publicKey;
	private String privateKey;

	public ECCKey(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	/**
	 * 키 삭제
	 */
	public void zeroize() {
		this.publicKey = null;
		this.privateKey = null;
	}
}
