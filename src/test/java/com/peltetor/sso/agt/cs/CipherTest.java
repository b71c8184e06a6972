/*
 * Tests the crypto classes without the web app. install writes a minimal spconfig properties file
 * into a temporary folder, loads AgentConfig from it, sets the algorithm fields on its bean,
 * initialises the crypto module and stores a MasterKey. Several tests change the shared bean's
 * algorithm mode, so each one sets CBC again before it ends.
 */
package com.peltetor.sso.agt.cs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.key.ECCKey;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.RSAKey;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The crypto calls through the program's classes on the crypto module stand-in. */
@org.junit.jupiter.api.Order(1)
class CipherTest {

	/**
	 * The AgentBean loaded from the temporary config, shared by every test here.
	 */
	static AgentBean bean;

	@BeforeAll
	static void install() throws Exception {
		Path webinf = Files.createTempDirectory("cipher-test");
		File spconfig = webinf.resolve("spconfig").toFile();
		spconfig.mkdirs();
		// Only crypto.encoding and agent.version are written, which is enough for AgentConfig to
		// build a bean.
		Files.write(new File(spconfig, "pni-config-properties.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"crypto.encoding\">UTF-8</entry><entry key=\"agent.version\">1.0.0</entry></properties>").getBytes("UTF-8"));
		bean = AgentConfig.getInstance(webinf.toString()).getAgentBean();
		// as decryptProperties sets them: ARIA256, CBC, SHA256, 2048, P256
		bean.setAlgorithm((byte) 3);
		bean.setAlgorithm_mode("CBC");
		bean.setDigest((byte) 4);
		bean.setRsasize(2048);
		bean.setEc_type(2);
		// The module is initialised only after the bean's algorithm fields are set.
		assertTrue(new Crypto().cryptoInitialize());
		// A MasterKey is derived from fixed material and stored under the name the agent uses.
		KeyStorage.getInstance().addKey("com.peltetor.sso.agt.cs.key.MasterKey", new KeyGenrator().secretKeyGenerate("master-key-material"));
	}

	@Test
	void cipherBlockRoundTripsInCbcAndCcmAndRefusesTamperedText() {
		CipherBlock cipher = new CipherBlock();
		// A random 32-byte salt.
		SecretKey key = new SecretKey("shared".getBytes(), new KeyGenrator().randomGenerate(32));
		for (String mode : new String[] {"CBC", "CCM"}) {
			bean.setAlgorithm_mode(mode);
			String encrypted = cipher.encrypt("한글 text", "UTF-8", key);
			assertEquals("한글 text", cipher.decrypt(encrypted, "UTF-8", key));
			// the same material with another salt gives the same key
			assertEquals("한글 text", cipher.decrypt(encrypted, "UTF-8", new SecretKey("shared".getBytes(), new byte[32])));
			assertEquals("plain", cipher.decrypt(cipher.encrypt("plain")));
			assertArrayEquals(new byte[] {1, 2, 3}, cipher.decrypt(cipher.encrypt(new byte[] {1, 2, 3}), 0));
			// A wrong key gives "" rather than an exception.
			assertEquals("", cipher.decrypt(encrypted, "UTF-8", new SecretKey("other".getBytes(), new byte[32])));
		}
		// CCM detects a changed text, even one whose padding would still parse
		String encrypted = cipher.encrypt("plain", "UTF-8", key);
		// Flips the first hex character: '0' becomes '1', and anything else becomes '0'.
		String tampered = (encrypted.charAt(0) == '0' ? "1" : "0") + encrypted.substring(1);
		assertEquals("", cipher.decrypt(tampered, "UTF-8", key));
		bean.setAlgorithm_mode("ECB");
		// ECB is refused with "", and CBC is set back for the other tests.
		assertEquals("", cipher.encrypt("plain", "UTF-8", key));
		bean.setAlgorithm_mode("CBC");
	}

	@Test
	void digestHmacVerifiesOnlyTheSameText() {
		Digest digest = new Digest();
		SecretKey key = new SecretKey("shared".getBytes(), new byte[32]);
		String mac = digest.genHmacToHex("agt_r;token", key);
		assertTrue(digest.verifyHmac("agt_r;token", mac, key));
		assertFalse(digest.verifyHmac("agt_r;tokem", mac, key));
		// The same text with a MAC made under another key fails to verify.
		assertFalse(digest.verifyHmac("agt_r;token", mac, new SecretKey("other".getBytes(), new byte[32])));
		assertTrue(digest.verifyHash("abc", digest.genHashToHex("abc")));
		// SHA-512 gives the 64 bytes that SecretKey splits into key 0-31, IV 32-47 and MAC key
		// 48-63.
		assertEquals(64, digest.genHashSHA512("abc".getBytes()).length);
	}

	@Test
	void cipherBlockFixSeedAndAriaRoundTrip() {
		CipherBlockFix fix = new CipherBlockFix();
		SecretKey key = new KeyGenrator().secretKeyGenerate("ini value");
		byte[] plain = {0, 1, 2, (byte) 0xff};
		assertArrayEquals(plain, fix.decryptBySeed(fix.encryptBySeed(plain, key), key));
		assertEquals("ARIA256", fix.decryptByAria(fix.encryptByAria("ARIA256", "UTF-8", key), "UTF-8", key));
		// The SEED and ARIA outputs differ.
		assertNotEquals(fix.encryptBySeed(plain, key), fix.encryptByAria("plain", "UTF-8", key));
		// Decrypting with a key from other material gives "".
		assertEquals("", fix.decryptByAria(fix.encryptByAria("ARIA256", "UTF-8", key), "UTF-8", new KeyGenrator().secretKeyGenerate("wrong")));
	}

	@Test
	void cipherRsaEncryptsAndSignsWithKeyStrings() {
		RSAKey rsaKey = new KeyGenrator().rsaKeyGenerate();
		// The public key string has 2 parts separated by "^", and the private key has 8.
		assertEquals(2, rsaKey.getPublicKey().split("\\^").length);
		assertEquals(8, rsaKey.getPrivateKey().split("\\^").length);
		CipherRSA rsa = new CipherRSA();
		assertArrayEquals("secret".getBytes(), rsa.decrypt(rsa.encrypt("secret".getBytes(), rsaKey.getPublicKey()), rsaKey.getPrivateKey()));
		String sign = rsa.sign("agt_r", rsaKey.getPrivateKey());
		assertTrue(rsa.verify("agt_r", rsaKey.getPublicKey(), sign));
		assertFalse(rsa.verify("agt_R", rsaKey.getPublicKey(), sign));
		// The public key of another pair rejects the signature.
		assertFalse(rsa.verify("agt_r", new KeyGenrator().rsaKeyGenerate().getPublicKey(), sign));
	}

	@Test
	void twoEccKeysAgreeOnOneCalculateKey() {
		KeyGenrator generator = new KeyGenrator();
		ECCKey agent = generator.eccKeyGenerate();
		ECCKey server = generator.eccKeyGenerate();
		// The public key is 128 characters long.
		assertEquals(128, agent.getPublicKey().length());
		byte[] agentSide = generator.calculateKeyGenerate(agent.getPrivateKey(), server.getPublicKey());
		assertArrayEquals(agentSide, generator.calculateKeyGenerate(server.getPrivateKey(), agent.getPublicKey()));
		// Dropping the first byte of the public key and appending "00" gives a key with no result,
		// so null comes back.
		assertNull(generator.calculateKeyGenerate(agent.getPrivateKey(), server.getPublicKey().substring(2) + "00"));
		agent.zeroize();
		// zeroize clears the private key.
		assertNull(agent.getPrivateKey());
	}

	@Test
	void cryptoModuleSelfTestAndState() {
		Crypto crypto = new Crypto();
		assertTrue(crypto.cryptoSelfTest());
		// After initialising and the self test, the module state reads 5.
		assertEquals(5, crypto.getCryptoModuleState());
	}
}
