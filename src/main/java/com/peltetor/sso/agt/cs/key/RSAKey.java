/*
 * Holds RSA keys as hex strings. The one-argument constructor is for public-only keys, which
 * leaves getPrivateKey returning null.
 */
package com.peltetor.sso.agt.cs.key;

/**
 * RSA 키 : 공개키(e^n), 개인키(n^e^d^p^q^dp^dq^qp), Hex
 */
public class RSAKey {

	private String publicKey;
	private String privateKey;

	public RSAKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public RSAKey(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}
}
