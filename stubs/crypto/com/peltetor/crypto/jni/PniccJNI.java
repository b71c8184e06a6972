/*
 * STAND-IN for the maker's native crypto module (PniccJNI), which can't be had here.
 * Only the members the agent calls, done for real on Bouncy Castle: CBC/PKCS7 and CCM over
 * ARIA, SEED and LEA (HIGHT is in no served package: it answers null), SHA-2 and HMAC by id,
 * module state, init/finalize and a known-answer power-up self-test.
 * Ciphertext is returned as upper-case hex.
 */
package com.peltetor.crypto.jni;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.LEAEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CCMBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * One static module state is shared by all instances: InitializeAPI runs the power-up self-test
 * and sets state 5 only when the test returns 1, and FinalizeAPI resets it to 0. Cipher calls go
 * through engine and key, which pick the engine and cut the key to that algorithm's length in
 * KEY_LEN, and then through cbc or ccm. A null engine or key, a short IV, or any Bouncy Castle
 * exception such as a bad padding or tag gives null, which the encrypt methods return as an empty
 * string.
 */
public class PniccJNI {

	/** 알고리즘별 키 길이(byte) */
	private static final int[] KEY_LEN = {0, 16, 24, 32, 16, 16, 24, 32};

	/** 모듈 상태 : 0 = 미초기화, 5 = 검증대상 동작모드 */
	private static volatile int moduleState = 0;

	public int GetModuleState() {
		return moduleState;
	}

	public int InitializeAPI() {
		int ret = SELFTEST_DoPowerUpSelfTest();
		if (ret == 1) {
			moduleState = 5;
		}
		return ret;
	}

	public int FinalizeAPI() {
		moduleState = 0;
		return 1;
	}

	public String GetVersion() {
		return "stub-1.0";
	}

	public String GetCMVPVersion() {
		return "stub-1.0 (Bouncy Castle)";
	}

	/** 알려진 답 시험 : SHA-256, ARIA-128, SEED 블럭 (1 = 성공) */
	public int SELFTEST_DoPowerUpSelfTest() {
		byte[] sha = GenHASH((byte) 4, "abc".getBytes());
		if (sha == null || !Hex.toHexString(sha).equals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad")) {
			return -101;
		}
		if (!blockKat(new ARIAEngine(), "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
				"d718fbd6ab644c739da95f3be6451778")) {
			return -102;
		}
		if (!blockKat(new SEEDEngine(), "00000000000000000000000000000000", "000102030405060708090a0b0c0d0e0f",
				"5ebac6e0054e166819aff1cc6d346cdb")) {
			return -103;
		}
		return 1;
	}

	public String BCipher_Encrypt(byte algorithm, byte[] plain, byte[] key, byte[] iv) {
		byte[] out = cbc(true, algorithm, plain, key, iv);
		return out == null ? "" : Hex.toHexString(out).toUpperCase();
	}

	public String BCipher_Encrypt2(byte algorithm, byte[] plain, byte[] key, byte[] iv) {
		return BCipher_Encrypt(algorithm, plain, key, iv);
	}

	public byte[] BCipher_Decrypt(byte algorithm, String cipher, byte[] key, byte[] iv) {
		return cbc(false, algorithm, hex(cipher), key, iv);
	}

	public byte[] BCipher_Decrypt2(byte algorithm, String cipher, byte[] key, byte[] iv) {
		return BCipher_Decrypt(algorithm, cipher, key, iv);
	}

	/** CCM : nonce = iv 앞 12 byte, 부가데이터 = macKey, 태그 길이(byte) = tagLen */
	public String BCipher_Encrypt_ccm(byte algorithm, byte type, byte[] plain, byte[] key, byte[] iv, byte[] macKey, int tagLen) {
		byte[] out = ccm(true, algorithm, plain, key, iv, macKey, tagLen);
		return out == null ? "" : Hex.toHexString(out).toUpperCase();
	}

	public byte[] BCipher_Decrypt_ccm(byte algorithm, byte type, String cipher, byte[] key, byte[] iv, byte[] macKey, int tagLen) {
		return ccm(false, algorithm, hex(cipher), key, iv, macKey, tagLen);
	}

	/** 해쉬 : 3 SHA224, 4 SHA256, 5 SHA384, 6 SHA512 */
	public byte[] GenHASH(byte id, byte[] data) {
		Digest digest = digest(id);
		if (digest == null || data == null) {
			return null;
		}
		byte[] out = new byte[digest.getDigestSize()];
		digest.update(data, 0, data.length);
		digest.doFinal(out, 0);
		return out;
	}

	public byte[] GenHMAC(byte id, byte[] data, byte[] key) {
		Digest digest = digest(id);
		if (digest == null || data == null || key == null) {
			return null;
		}
		HMac mac = new HMac(digest);
		mac.init(new KeyParameter(key));
		mac.update(data, 0, data.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return out;
	}

	private static Digest digest(byte id) {
		switch (id) {
			case 3: return new SHA224Digest();
			case 4: return new SHA256Digest();
			case 5: return new SHA384Digest();
			case 6: return new SHA512Digest();
			default: return null;
		}
	}

	/** 알고리즘 : 1-3 ARIA128/192/256, 4 SEED, 5-7 LEA128/192/256, 8 HIGHT(미지원) */
	private static BlockCipher engine(byte algorithm) {
		if (algorithm >= 1 && algorithm <= 3) {
			return new ARIAEngine();
		} else if (algorithm == 4) {
			return new SEEDEngine();
		} else if (algorithm >= 5 && algorithm <= 7) {
			return new LEAEngine();
		}
		return null;
	}

	private static KeyParameter key(byte algorithm, byte[] key) {
		int len = KEY_LEN[algorithm];
		if (key == null || key.length < len) {
			return null;
		}
		return new KeyParameter(Arrays.copyOf(key, len));
	}

	private static byte[] cbc(boolean encrypt, byte algorithm, byte[] data, byte[] key, byte[] iv) {
		BlockCipher engine = engine(algorithm);
		KeyParameter keyParam = key(algorithm, key);
		if (engine == null || keyParam == null || data == null || iv == null || iv.length < 16) {
			return null;
		}
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
			cipher.init(encrypt, new ParametersWithIV(keyParam, iv, 0, 16));
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			return Arrays.copyOf(out, len);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] ccm(boolean encrypt, byte algorithm, byte[] data, byte[] key, byte[] iv, byte[] aad, int tagLen) {
		BlockCipher engine = engine(algorithm);
		KeyParameter keyParam = key(algorithm, key);
		if (engine == null || keyParam == null || data == null || iv == null || iv.length < 12) {
			return null;
		}
		try {
			CCMBlockCipher cipher = (CCMBlockCipher) CCMBlockCipher.newInstance(engine);
			cipher.init(encrypt, new AEADParameters(keyParam, tagLen * 8, Arrays.copyOf(iv, 12), aad));
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			return Arrays.copyOf(out, len);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean blockKat(BlockCipher engine, String key, String plain, String expected) {
		byte[] out = new byte[16];
		engine.init(true, new KeyParameter(Hex.decode(key)));
		engine.processBlock(Hex.decode(plain), 0, out, 0);
		return Hex.toHexString(out).equals(expected);
	}

	private static byte[] hex(String value) {
		try {
			return value == null ? null : Hex.decode(value);
		} catch (Exception e) {
			return null;
		}
	}
}
