/*
 * STAND-IN for the maker's native crypto module (PRNG): Hash-DRBG (SP 800-90A, SHA-512) on Bouncy Castle.
 */
package com.peltetor.crypto;

import java.security.SecureRandom;

import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.prng.SP800SecureRandom;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;

public class PRNG {

	private static final SP800SecureRandom DRBG = new SP800SecureRandomBuilder(new SecureRandom(), true)
			.setPersonalizationString("com.peltetor.crypto.PRNG".getBytes())
			.buildHash(new SHA512Digest(), null, false);

	/** nLen byte 의 난수 */
	public byte[] Generate_HASHDRBG(int nLen) {
		if (nLen <= 0) {
			return null;
		}
		byte[] out = new byte[nLen];
		synchronized (DRBG) {
			DRBG.nextBytes(out);
		}
		return out;
	}
}
