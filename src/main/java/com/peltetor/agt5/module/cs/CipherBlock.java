package com.peltetor.agt5.module.cs;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.module.cs.key.KeyStorage;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.crypto.jni.PniccJNI;

/**
 * 대칭키 Cipher Util 클래스
 * 
 * - 특수 알고리즘(시드, 아리아)은 별도 클래스로 분리
 * - CBC 및 CCM 모드 지원
 * - CCM 모드일 경우 CCM_MODE_LEN 변수 이용
 * 
 */
public class CipherBlock {

	// Cipher 알고리즘 모드
	private static final String CBC_MODE = "CBC"; // Cipher Block Chaining
	private static final String CCM_MODE = "CCM"; // Counter with CBC Message Authentication Code

	/**
	 * Passed unchanged to both CCM encrypt and decrypt; ciphertext produced with one value can
	 * only be decrypted with the same value.
	 */
	private static final int CCM_MODE_LEN = 4; // 인증 Tag 길이

	/**
	 * Methods without a key argument use the KeyStorage master key and the internal flag true;
	 * those taking a SecretKey use flag false. Both read algorithm and mode from AgentBean on
	 * every call, so data must be decrypted by the same family under the same configuration.
	 */
	public CipherBlock() {
	}

	// 문자열 암호화
	public String encrypt(String plainText) {
		String cipherText = "";

		// 파라미터 등 체크
		if (plainText == null || "".equals(plainText)) {
			throw new AgentException("Parameter value is null");
		} else {
			// 설정값 확인
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if (agentBean != null) {
				// Encryption 설정값
				String encoding = agentBean.getEncoding(); // 인코딩 값

				// Master Key 설정
				KeyStorage keyStorage = KeyStorage.getInstance();
				// The stored key is cast to SecretKey, so a key of another type under this id
				// fails with ClassCastException; an absent key throws below.
				SecretKey masterKey = (SecretKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
				if (masterKey != null) {
					// Encoding에 따른 byte[] 설정
					byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
					// Null and empty conversion results are both rejected before any native call.
					if (bPlain == null || bPlain.length <= 0) {
						throw new AgentException("String to byte[] convert error : " + encoding);
					} else {
						// cipher text 설정
						cipherText = encrypt(bPlain, true, masterKey); // 암호화 메소드
					}
				} else {
					throw new AgentException("Master Key load error");
				}
			} else {
				throw new AgentException("Agent Property load error");
			}
		}
		return cipherText;
	}

	// byte[] 암호화
	public String encrypt(byte[] bPlain) {
		String cipherText = "";

		// 파라미터 등 체크
		if (bPlain == null || bPlain.length <= 0) {
			throw new AgentException("Parameter value is null");
		} else {
			// Master Key 설정
			KeyStorage keyStorage = KeyStorage.getInstance();
			SecretKey masterKey = (SecretKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
			if (masterKey != null) {
				// cipher text 설정
				cipherText = encrypt(bPlain, true, masterKey); // 암호화 메소드
			} else {
				throw new AgentException("Master Key load error");
			}
		}
		return cipherText;
	}

	// 문자열 복호화
	public String decrypt(String cipherText) {
		String plainText = "";

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText)) {
			throw new AgentException("Parameter value is null");
		} else {
			// 설정값 확인
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if (agentBean != null) {
				String encoding = agentBean.getEncoding();
				// Master Key 설정
				KeyStorage keyStorage = KeyStorage.getInstance();
				SecretKey masterKey = (SecretKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
				if (masterKey != null) {
					// plain text 설정
					byte[] bPlain = decrypt(cipherText, true, masterKey); // 복호화 메소드
					if (bPlain != null && bPlain.length > 0) {
						plainText = StrUtil.convertString(bPlain, encoding);
					}
				} else {
					throw new AgentException("Master Key load error");
				}
			} else {
				throw new AgentException("Agent Property load error");
			}
		}
		return plainText;
	}

	// byte[] 복호화
	public byte[] decrypt(String cipherText, int param) {
		// Returns the raw decrypted bytes under the master key; unlike decrypt(String), no
		// encoding is applied.
		byte[] bPlain = null;

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText)) {
			throw new AgentException("Parameter value is null");
		} else {
			// Master Key 설정
			KeyStorage keyStorage = KeyStorage.getInstance();
			SecretKey masterKey = (SecretKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.MasterKey");
			if (masterKey != null) {
				// plain text 설정
				bPlain = decrypt(cipherText, true, masterKey); // 복호화 메소드
			} else {
				throw new AgentException("Master Key load error");
			}
		}
		return bPlain;
	}

	// 문자열 암호화
	public String encrypt(String plainText, String encoding, SecretKey secretKey) {
		// Explicit-key variants require a non-empty encoding from the caller instead of taking it
		// from AgentBean.
		String cipherText = "";

		// 파라미터 등 체크
		if (plainText == null || "".equals(plainText) || encoding == null || "".equals(encoding)
				|| secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// Encoding에 따른 byte[] 설정
			byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
			if (bPlain == null || bPlain.length <= 0) {
				throw new AgentException("String to byte[] convert error : " + encoding);
			} else {
				// cipher text 설정
				cipherText = encrypt(bPlain, false, secretKey); // 암호화 메소드
			}
		}
		return cipherText;
	}

	// byte[] 암호화
	public String encrypt(byte[] bPlain, SecretKey secretKey) {
		String cipherText = "";

		// 파라미터 등 체크
		if (bPlain == null || bPlain.length <= 0 || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// cipher text 설정
			cipherText = encrypt(bPlain, false, secretKey); // 암호화 메소드
		}
		return cipherText;
	}

	// 문자열 복호화
	public String decrypt(String cipherText, String encoding, SecretKey secretKey) {
		String plainText = "";

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText) || encoding == null || "".equals(encoding)
				|| secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// plain text 설정
			byte[] bPlain = decrypt(cipherText, false, secretKey); // 복호화 메소드
			if (bPlain != null && bPlain.length > 0) {
				plainText = StrUtil.convertString(bPlain, encoding);
				// Here an empty decoded string throws, whereas the master-key decrypt(String)
				// returns the conversion result without this check.
				if (plainText == null || "".equals(plainText)) {
					throw new AgentException("String to byte[] convert error : " + encoding);
				}
			}
		}
		return plainText;
	}

	// byte[] 복호화
	public byte[] decrypt(String cipherText, SecretKey secretKey) {
		byte[] bPlain = null;

		// 파라미터 등 체크
		if (cipherText == null || "".equals(cipherText) || secretKey == null) {
			throw new AgentException("Parameter value is null");
		} else {
			// plain text 설정
			bPlain = decrypt(cipherText, false, secretKey); // 복호화 메소드
		}
		return bPlain;
	}

	// 내부 암호화 메소드 (sameEncryptFlag에 따라 암호화 방식 선택)
	private String encrypt(byte[] bPlain, boolean sameEncryptFlag, SecretKey secretKey) {
		// sameEncryptFlag picks BCipher_Encrypt or BCipher_Encrypt2 for CBC, and flag byte 0 or 1
		// for CCM; decryption must use the same flag value to read the result.
		String rtnData = "";

		// 설정값 확인
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean != null) {
			byte algorithm = agentBean.getAlgorithm(); // Algorithm
			String algorithm_mode = agentBean.getAlgorithm_mode(); // Algorithm Mode

			// CBC, CCM 모드별 암호화
			PniccJNI pniccJni = new PniccJNI();
			// The mode match is exact and case-sensitive; null or any other string reaches the
			// throw below.
			if (CBC_MODE.equals(algorithm_mode)) {
				if (sameEncryptFlag) {
					rtnData = pniccJni.BCipher_Encrypt(algorithm, bPlain, secretKey.getKey(), secretKey.getIv());
				} else {
					rtnData = pniccJni.BCipher_Encrypt2(algorithm, bPlain, secretKey.getKey(), secretKey.getIv());
				}
				if (rtnData == null || "".equals(rtnData)) {
					throw new AgentException("Encrypt Data value is null : Algorithm[" + algorithm + "], " + CBC_MODE + " Mode");
				}
			} else if (CCM_MODE.equals(algorithm_mode)) {
				if (sameEncryptFlag) {
					// CCM also passes the MAC key and CCM_MODE_LEN, while the CBC branch uses only
					// key and IV.
					rtnData = pniccJni.BCipher_Encrypt_ccm(algorithm, (byte) 0, bPlain, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), CCM_MODE_LEN);
				} else {
					rtnData = pniccJni.BCipher_Encrypt_ccm(algorithm, (byte) 1, bPlain, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), CCM_MODE_LEN);
				}
				if (rtnData == null || "".equals(rtnData)) {
					throw new AgentException("Encrypt Data value is null : Algorithm[" + algorithm + "], " + CCM_MODE + " Mode");
				}
			} else {
				throw new AgentException("Encrypt Algorithm Mode [" + algorithm_mode + "] Incorrect");
			}
		} else {
			throw new AgentException("Agent Property load error");
		}
		return rtnData;
	}

	// 내부 복호화 메소드 (sameEncryptFlag에 따라 복호화 방식 선택)
	private byte[] decrypt(String cipherText, boolean sameEncryptFlag, SecretKey secretKey) {
		byte[] bPlain = null;

		// 설정값 확인
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean != null) {
			byte algorithm = agentBean.getAlgorithm();
			String algorithm_mode = agentBean.getAlgorithm_mode();

			// CBC, CCM 모드별 복호화
			PniccJNI pniccJni = new PniccJNI();
			if (CBC_MODE.equals(algorithm_mode)) {
				if (sameEncryptFlag) {
					bPlain = pniccJni.BCipher_Decrypt(algorithm, cipherText, secretKey.getKey(), secretKey.getIv());
				} else {
					bPlain = pniccJni.BCipher_Decrypt2(algorithm, cipherText, secretKey.getKey(), secretKey.getIv());
				}
				// An empty plaintext is reported as failure; encryption rejects empty input too,
				// so a zero-length message never round-trips.
				if (bPlain == null || bPlain.length < 1) {
					throw new AgentException("Decrypt Data value is null : Algorithm[" + algorithm + "], " + CBC_MODE + " Mode");
				}
			} else if (CCM_MODE.equals(algorithm_mode)) {
				if (sameEncryptFlag) {
					bPlain = pniccJni.BCipher_Decrypt_ccm(algorithm, (byte) 0, cipherText, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), CCM_MODE_LEN);
				} else {
					bPlain = pniccJni.BCipher_Decrypt_ccm(algorithm, (byte) 1, cipherText, secretKey.getKey(), secretKey.getIv(), secretKey.getMacKey(), CCM_MODE_LEN);
				}
				if (bPlain == null || bPlain.length < 1) {
					throw new AgentException("Decrypt Data value is null : Algorithm[" + algorithm + "], " + CCM_MODE + " Mode");
				}
			} else {
				throw new AgentException("Decrypt Algorithm Mode [" + algorithm_mode + "] Incorrect");
			}
		} else {
			throw new AgentException("Agent Property load error");
		}
		return bPlain;
	}

}
