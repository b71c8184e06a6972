/*
 * STAND-IN for the maker's native crypto module (RSA) on Bouncy Castle: key generation,
 * RSAES-OAEP (SHA-256) and RSASSA-PKCS1-v1_5 (SHA-256) signatures as hex.
 * Keys are hex strings: public "e^n", private "n^e^d^p^q^dp^dq^qp".
 */
package com.peltetor.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.util.encoders.Hex;

/**
 * The last generated pair is kept as strings in fields, while every other method parses its key
 * argument anew. A wrong number of ^-separated parts or a non-hex part gives a null key, which the
 * methods turn into null, an empty signature or false, as they do for any exception from Bouncy
 * Castle.
 */
public class RSA {

	private String pubkey = "";
	private String prikey = "";

	public void GenKey(int bits) {
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), bits, 112));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) pair.getPrivate();
		pubkey = hex(k.getPublicExponent()) + "^" + hex(k.getModulus());
		prikey = hex(k.getModulus()) + "^" + hex(k.getPublicExponent()) + "^" + hex(k.getExponent()) + "^" + hex(k.getP())
				+ "^" + hex(k.getQ()) + "^" + hex(k.getDP()) + "^" + hex(k.getDQ()) + "^" + hex(k.getQInv());
	}

	public String get_Pubkey() {
		return pubkey;
	}

	public String get_Prikey() {
		return prikey;
	}

	public byte[] OAEP_Encrypt(byte[] data, String publicKey) {
		return oaep(true, data, publicKey(publicKey));
	}

	public byte[] OAEP_Decrypt(byte[] data, String privateKey) {
		return oaep(false, data, privateKey(privateKey));
	}

	public String SSA_Sign(byte[] data, String privateKey) {
		RSAKeyParameters key = privateKey(privateKey);
		if (data == null || key == null) {
			return "";
		}
		try {
			RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
			signer.init(true, key);
			signer.update(data, 0, data.length);
			return Hex.toHexString(signer.generateSignature()).toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	public boolean SSA_Verify(byte[] data, String publicKey, String sign) {
		RSAKeyParameters key = publicKey(publicKey);
		if (data == null || key == null || sign == null) {
			return false;
		}
		try {
			RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
			signer.init(false, key);
			signer.update(data, 0, data.length);
			return signer.verifySignature(Hex.decode(sign));
		} catch (Exception e) {
			return false;
		}
	}

	private static byte[] oaep(boolean encrypt, byte[] data, RSAKeyParameters key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			OAEPEncoding cipher = new OAEPEncoding(new RSAEngine(), new SHA256Digest());
			cipher.init(encrypt, key);
			return cipher.processBlock(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static RSAKeyParameters publicKey(String value) {
		BigInteger[] v = parts(value, 2);
		return v == null ? null : new RSAKeyParameters(false, v[1], v[0]);
	}

	private static RSAKeyParameters privateKey(String value) {
		BigInteger[] v = parts(value, 8);
		return v == null ? null : new RSAPrivateCrtKeyParameters(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]);
	}

	private static BigInteger[] parts(String value, int count) {
		String[] s = value == null ? new String[0] : value.split("\\^");
		if (s.length != count) {
			return null;
		}
		BigInteger[] v = new BigInteger[count];
		try {
			for (int i = 0; i < count; i++) {
				v[i] = new BigInteger(s[i], 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}

	private static String hex(BigInteger value) {
		String h = value.toString(16);
		return (h.length() % 2 != 0 ? "0" + h : h).toUpperCase();
	}
}
