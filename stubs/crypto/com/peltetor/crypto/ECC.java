/*
 * STAND-IN for the maker's native crypto module (ECC) on Bouncy Castle: key generation and ECDH
 * on P-224 (type 1) and P-256 (type 2). Public key: hex of X||Y; private key: hex of d;
 * the calculated key is the shared point's X coordinate.
 */
package com.peltetor.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

/**
 * GenKey stores the curve domain and its byte size, which ECDH_CalculateKey needs later, so a key
 * can be calculated only on an instance whose GenKey got a known type. Otherwise domain stays null
 * and the calculation returns null, as it does for a malformed or off-curve public key.
 */
public class ECC {

	private ECDomainParameters domain;
	private int size;
	private String pubkey = "";
	private String prikey = "";

	public void GenKey(int type) {
		X9ECParameters curve = CustomNamedCurves.getByName(type == 1 ? "P-224" : type == 2 ? "P-256" : "");
		if (curve == null) {
			return;
		}
		domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
		size = (curve.getCurve().getFieldSize() + 7) / 8;
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
		pubkey = hex(q.getAffineXCoord().toBigInteger()) + hex(q.getAffineYCoord().toBigInteger());
		prikey = hex(((ECPrivateKeyParameters) pair.getPrivate()).getD());
	}

	public String get_Pubkey() {
		return pubkey;
	}

	public String get_Prikey() {
		return prikey;
	}

	public byte[] ECDH_CalculateKey(String privateKey, String publicKey) {
		if (domain == null || privateKey == null || publicKey == null || publicKey.length() != size * 4) {
			return null;
		}
		try {
			BigInteger x = new BigInteger(publicKey.substring(0, size * 2), 16);
			BigInteger y = new BigInteger(publicKey.substring(size * 2), 16);
			ECPoint q = domain.getCurve().validatePoint(x, y);
			ECDHBasicAgreement agreement = new ECDHBasicAgreement();
			agreement.init(new ECPrivateKeyParameters(new BigInteger(privateKey, 16), domain));
			return BigIntegers.asUnsignedByteArray(size, agreement.calculateAgreement(new ECPublicKeyParameters(q, domain)));
		} catch (Exception e) {
			return null;
		}
	}

	private String hex(BigInteger value) {
		return Hex.toHexString(BigIntegers.asUnsignedByteArray(size, value)).toUpperCase();
	}
}
