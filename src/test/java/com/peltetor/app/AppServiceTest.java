/*
 * Drives AppService over real HTTP with Browser objects, each of which keeps its own cookies and
 * so its own session. login walks the whole sign-in chain through the SSO server's login page.
 * post makes a one-off call with a fresh Browser, and challenge builds the encrypted "text^mac"
 * that the server would send, using the registered agent's key. The tests cover login and logout,
 * key agreement for authInit and authCheck, the monitoring answer, self pages, and the error code
 * each pname gives on bad input.
 */
package com.peltetor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetor.AgentFixture;
import com.peltetor.Browser;
import com.peltetor.common.util.JsonParse;
import com.peltetor.crypto.ECC;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.CipherBlockFix;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The browser jobs through AppService, with real HTTP and cookies, against the SSO server stand-in. */
class AppServiceTest {

	/**
	 * The AppService address, set once after the install is up.
	 */
	static String service;

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
		service = AgentFixture.agentUrl + "/AppService";
	}

	/** Login (the default pname) and login data: the redirect view posts to the stand-in's login page, which posts pni_data back. */
	static Browser login(String user, String password, String... extra) throws Exception {
		Browser browser = new Browser();
		// A GET without pname gives the page whose form leads to the SSO login page.
		browser.open(service, null);
		// Submitting posts that page's hidden fields, including agt_r, on to the server.
		browser.submit();
		assertEquals(AgentFixture.ssoUrl + "/login", browser.url);
		browser.submit("user_id", user, "user_pwd", password);
		// Only a successful login returns a page carrying pni_data. After a wrong password the
		// browser stays on the login page and no third post is made.
		if (browser.page.contains("pni_data")) {
			browser.submit(extra);
		}
		return browser;
	}

	/**
	 * A fresh Browser means the call runs with no session cookie.
	 */
	static String post(String pname, String... fields) throws Exception {
		Map<String, String> form = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.put(fields[i], fields[i + 1]);
		}
		return new Browser().open(service + "?pname=" + pname, form);
	}

	static String challenge(String text, String mac) {
		// Text and MAC are joined with "^", then encrypted with the registered agent's key.
		return new CipherBlock().encrypt(text + "^" + mac, "UTF-8", AgentFixture.agent.key);
	}

	@Test
	void loginLandsOnTheProcPageWithTheUserAndAWrongPasswordStaysAtTheLoginPage() throws Exception {
		Browser browser = login("user01", "pass01");
		// After login the agent sends the browser to index.jsp, where the user JSON appears
		// HTML-escaped.
		assertEquals(AgentFixture.agentUrl + "/index.jsp", browser.url);
		assertTrue(browser.page.contains("user_id&quot;:&quot;user01&quot;"), browser.page);
		assertTrue(browser.page.contains("Hong Gildong"));
		// a field posted beside pni_data does not replace the verified token
		assertTrue(login("user01", "pass01", "pni_token", "other").page.contains("Hong Gildong"));

		Browser wrong = login("user01", "pass02");
		assertTrue(wrong.url.startsWith(AgentFixture.ssoUrl + "/login"));
		// The server keeps the browser on its login page and shows its error there.
		assertTrue(wrong.page.contains("Wrong user id or password"));
	}

	@Test
	void logoutEndsTheTokenAtTheServerAndClearsTheSession() throws Exception {
		Browser browser = login("user02", "pass02");
		// Counted before logout, so the check below proves that exactly one token ended.
		int tokens = AgentFixture.sso.tokens.size();
		browser.open(service + "?pname=spLogout", null);
		// Reads the action of the page's form, which must post to the server's /logout.
		assertEquals(AgentFixture.ssoUrl + "/logout", browser.page.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1"));
		browser.submit();
		assertEquals(AgentFixture.agentUrl + "/index.jsp", browser.url);
		// The index shows the login link again and no user data.
		assertTrue(browser.page.contains("pname=spLogin"));
		assertFalse(browser.page.contains("user02"));
		assertEquals(tokens - 1, AgentFixture.sso.tokens.size());
	}

	@Test
	void authInitAgreesOnAKeyAndAuthCheckAsksTheServer() throws Exception {
		// Each pair is a password and the code expected back; the wrong password returns the
		// server's SE0004.
		for (String[] attempt : new String[][] {{"pass01", "SS0001"}, {"wrong", "SE0004"}}) {
			Browser browser = new Browser();
			ECC ecc = new ECC();
			// GenKey(2) uses the same curve number that CipherTest sets as ec_type.
			ecc.GenKey(2);
			Map<String, Object> init = JsonParse.parse(browser.open(service + "?pname=authInit",
					Collections.singletonMap("user_ec_publickey", ecc.get_Pubkey())));
			assertEquals("SS0001", init.get("code"));
			// The shared secret comes from this side's private key and the server's point, given
			// as qx and qy hex joined together.
			byte[] shared = ecc.ECDH_CalculateKey(ecc.get_Prikey(), "" + init.get("svr_qx") + init.get("svr_qy"));
			String userData = new CipherBlockFix().encryptBySeed(
					("{\"login_id\":\"user01\",\"login_pwd\":\"" + attempt[0] + "\"}").getBytes("UTF-8"), new SecretKey(shared, new byte[32]));
			Map<String, Object> check = JsonParse.parse(browser.open(service + "?pname=authCheck", Collections.singletonMap("user_data", userData)));
			assertEquals(attempt[1], check.get("code"));
		}
	}

	@Test
	void monitoringAnswersTheServersChallengeWithTheSelfTest() throws Exception {
		// The server's /monitor sends a challenge to the agent and answers with three lines: a
		// code, the status JSON and the verification result.
		String[] answer = new Browser().open(AgentFixture.ssoUrl + "/monitor", null).split("\n");
		assertEquals("AS001", answer[0]);
		Map<String, Object> status = JsonParse.parse(answer[1]);
		assertEquals("Y", status.get("cryptoTest"));
		assertEquals("Y", status.get("intgrtyAgentConfig"));
		// certDate is the before and after dates joined with " ~ ".
		assertEquals(status.get("certBeforeDate") + " ~ " + status.get("certAfterDate"), status.get("certDate"));
		assertEquals("verified Y", answer[2]);
	}

	@Test
	void selfPagesReachTheServerBeforeAndAfterLogin() throws Exception {
		Browser browser = new Browser();
		// Before login, the self page sends the agent's login URL to the server.
		browser.open(service + "?pname=spLoginBeforeSelfPage&link_type=password", null);
		browser.submit();
		assertEquals(AgentFixture.ssoUrl + "/self/loginBefore", browser.url);
		assertTrue(browser.page.contains("agt_login_url = " + AgentFixture.agentUrl + "/AppService"));

		browser = login("user01", "pass01");
		// After login, the session's token goes along and the server confirms it.
		browser.open(service + "?pname=spLoginAfterSelfPage&link_type=info", null);
		browser.submit();
		assertTrue(browser.page.contains("token verified, user user01"), browser.page);
	}

	@Test
	void loginDataErrors() throws Exception {
		// With no pni_data the error page shows EA0002.
		assertTrue(new Browser().open(service + "?pname=spLoginData", null).contains("Error code: EA0002"));

		Browser browser = new Browser();
		browser.open(service, null);
		// The MAC over "agt_r;token" is made with the agent's key, just as the server would make
		// it.
		String agtR = browser.fields().get("agt_r");
		String source = agtR + ";token";
		String mac = new Digest().genHmacToHex(source, AgentFixture.agent.key);
		// Prefixing "00" breaks the ciphertext, which gives EA0012.
		assertTrue(browser.open(service + "?pname=spLoginData", Collections.singletonMap("pni_data", "00" + challenge(source, mac)))
				.contains("Error code: EA0012"));
		browser.open(service, null);
		// The MAC is shifted by one hex character and keeps its length, which gives EA0016.
		assertTrue(browser.open(service + "?pname=spLoginData", Collections.singletonMap("pni_data", challenge(source, mac.substring(1) + "0")))
				.contains("Error code: EA0016"));
		// a pni_data made for another session's agt_r
		Browser other = new Browser();
		other.open(service, null);
		// A session whose agt_r differs from the one in the data gives EA0014.
		assertTrue(other.open(service + "?pname=spLoginData", Collections.singletonMap("pni_data", challenge(source, mac)))
				.contains("Error code: EA0014"));
	}

	@Test
	void logoutAuthSelfAndUnknownCallErrors() throws Exception {
		Browser browser = new Browser();
		int tokens = AgentFixture.sso.tokens.size();
		browser.open(service + "?pname=spLogout", null);
		// Logout without a session redirects with EA0006 and ends no token.
		assertEquals(AgentFixture.agentUrl + "/index.jsp?errorCode=EA0006", browser.url);
		assertEquals(tokens, AgentFixture.sso.tokens.size());

		assertEquals("{\"code\":\"EA0002\"}", post("authCheck"));
		// Missing user_data gives EA0002, and data that cannot be decrypted ("00") gives EA0014.
		assertEquals("{\"code\":\"EA0014\"}", post("authCheck", "user_data", "00"));
		assertEquals("{\"code\":\"EA0002\"}", post("authInit"));

		assertTrue(post("spLoginBeforeSelfPage").contains("Error code: EA0002"));
		// An unknown pname answers with an empty body.
		assertEquals("", post("nothing"));
	}

	@Test
	void monitoringErrors() throws Exception {
		// These answers end with "." after the code. No challenge gives AF001, text that cannot be
		// decrypted gives AF004, no "^" gives AF005, and a wrong MAC gives AF006.
		assertEquals("AF001.", post("spMntrng"));
		assertEquals("AF004.", post("spMntrng", "challenge", "00112233"));
		assertEquals("AF005.", post("spMntrng", "challenge", new CipherBlock().encrypt("no separator", "UTF-8", AgentFixture.agent.key)));
		assertEquals("AF006.", post("spMntrng", "challenge", challenge("nonce", "00")));
	}
}
