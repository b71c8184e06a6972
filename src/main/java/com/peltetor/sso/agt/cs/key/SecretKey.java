package com.peltetor.sso.agt.cs.key;

import com.peltetor.sso.agt.cs.Digest;

import java.util.Arrays;

/**
 * 대칭키 : 키 재료의 SHA-512 에서 Key(0-31), IV(32-47), MacKey(48-63) 를 만든다.
 * 상대편(SSO 서버, 브라우저)도 같은 재료로 같은 키를 만든다.
 * salt 는 에이전트 안에서만 쓰이는 난수로, 보관중인 키를 가린다(mask).
 */
public class SecretKey {

	private byte[] masked;
	private byte[] mask;

	public SecretKey(byte[] material, byte[] salt) {
		Digest digest = new Digest();
		byte[] hash = digest.genHashSHA512(material);
		this.mask = digest.genHashSHA512(salt);
		if (hash != null && this.mask != null) {
			this.masked = xor(hash, this.mask);
			Arrays.fill(hash, (byte) 0);
		}
	}

	public byte[] getKey() {
		return part(0, 32);
	}

	public byte[] getIv() {
		return part(32, 48);
	}

	public byte[] getMacKey() {
		return part(48, 64);
	}

	/**
	 * 키 삭제
	 */
	public void zeroize() {
		if (masked != null) {
			Arrays.fill(masked, (byte) 0);
		}
		if (mask != null) {
			Arrays.fill(mask, (byte) 0);
		}
		masked = null;
		mask = null;
	}

	private byte[] part(int from, int to) {
		if (masked == null) {
			return null;
		}
		return Arrays.copyOfRange(xor(masked, mask), from, to);
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = (byte) (a[i] ^ b[i % b.length]);
		}
		return r;
	}
}
