/*
 * Runs CertificateLoad against fresh installs that an SsoServer registers in temporary folders. It
 * covers both install types, expiry, a certificate from another registration and a damaged ini
 * file. A load can replace keys in the shared KeyStorage that the running web app uses, so each
 * test first saves the MasterKey, ServerRSAKey and AgentRSAKey and restores them afterwards.
 */
package com.peltetor.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetor.AgentFixture;
import com.peltetor.stub.sso.SsoServer;
import com.peltetor.sso.agt.cs.key.KeyStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CertificateLoad's branches on installs that the SSO server stand-in registers. */
class CertificateLoadTest {

	/**
	 * The key names are stored under the package prefix added in the loops.
	 */
	private static final String[] KEYS = {"MasterKey", "ServerRSAKey", "AgentRSAKey"};
	private final Object[] saved = new Object[KEYS.length];

	@BeforeEach
	void keepTheRunningAgentsKeys() throws Exception {
		// Starts the install so that there are real keys to save.
		AgentFixture.start();
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = KeyStorage.getInstance().getKey("com.peltetor.sso.agt.cs.key." + KEYS[i]);
		}
	}

	@AfterEach
	void restoreThem() {
		for (int i = 0; i < KEYS.length; i++) {
			// Restores the keys even when a test fails, since AfterEach always runs.
			KeyStorage.getInstance().addKey("com.peltetor.sso.agt.cs.key." + KEYS[i], saved[i]);
		}
	}

	private static File install(SsoServer server, int validDays, String password) throws Exception {
		File home = Files.createTempDirectory("passni-cert").toFile();
		// No server is started here, so ports 1 and 2 only fill the registration; validDays and
		// password set the certificate's term and the type 9 password.
		server.register(home, new File(home, "webapp"), "agent02", "127.0.0.1", 1, 2, validDays, password);
		// Returns the install's cert folder, where the certificates and the ini file are written.
		return new File(home, "cert");
	}

	private static CertificateLoad load(File cert, String type, String password) {
		CertificateLoad load = new CertificateLoad();
		// The folder path ends with a separator before it is passed on.
		load.loadCertFile(cert.getPath() + File.separator, "server", "agent", type, password);
		return load;
	}

	@Test
	void type7ConsumesTheIniFileAndType9UsesThePassword() throws Exception {
		SsoServer server = new SsoServer();
		File cert = install(server, 365, null);
		assertTrue(load(cert, "7", null).getStatus());
		// Type 7 deletes the ini file once it has been loaded.
		assertFalse(new File(cert, "passni-agent-init.ini").exists());

		cert = install(server, 365, "pni-password");
		// Type 9 needs the registration password; a wrong one fails.
		assertFalse(load(cert, "9", "wrong-password").getStatus());
		assertTrue(load(cert, "9", "pni-password").getStatus());
		// Type 9 leaves the ini file in place.
		assertTrue(new File(cert, "passni-agent-init.ini").exists());
	}

	@Test
	void expiredForeignOrUndecryptableCertificatesAreRefused() throws Exception {
		SsoServer server = new SsoServer();
		// A term of -1 days makes a certificate that has already expired.
		CertificateLoad expired = load(install(server, -1, null), "7", null);
		assertFalse(expired.getStatus());
		assertEquals("The term of Validity Check Fail : CertificateExpired", expired.getErrorCode());

		File cert = install(server, 365, null);
		// The server.cer from another registration replaces this one, so the agent certificate's
		// signature check fails.
		Files.copy(new File(install(new SsoServer(), 365, null), "server.cer").toPath(), new File(cert, "server.cer").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		CertificateLoad foreign = load(cert, "7", null);
		assertFalse(foreign.getStatus());
		assertEquals("Agent Certificate Check Fail : Signature", foreign.getErrorCode());

		cert = install(server, 365, null);
		// The ini file is overwritten with 16 characters that do not decrypt, so the load fails.
		Files.write(new File(cert, "passni-agent-init.ini").toPath(), "0123456789ABCDEF".getBytes());
		assertFalse(load(cert, "7", null).getStatus());
	}
}
