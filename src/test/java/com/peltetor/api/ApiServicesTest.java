/*
 * Calls the api service classes directly in the test JVM while the web app runs. Because the web
 * app shares the test classes, these calls use the config and keys that the web app's start-up
 * stored, and reach the SSO server through RequestServer. Each service method returns "" on
 * success or an error code, and the result is read from a getter afterwards. The tests check both
 * the code and, where useful, the server's recorded tokens and logs. requestServerErrors changes
 * the shared server URL and key, and puts both back in a finally block.
 */
package com.peltetor.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetor.AgentFixture;
import com.peltetor.common.util.JsonParse;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.ia.RequestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The api/ calls, made beside the running web app, through RequestServer to the SSO server stand-in. */
class ApiServicesTest {

	/**
	 * Needs the running install for the agent's config and its exchanged key.
	 */
	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
	}

	@Test
	void createTokenInBothForms() {
		ApiTokenService service = new ApiTokenService();
		assertEquals("", service.createToken("user01", "127.0.0.1"));
		// The server records each issued token with user id, name and extra data. The two-argument
		// form takes the name and data from the server's own user record.
		assertArrayEquals(new String[] {"user01", "Hong Gildong", "dept=sales"}, AgentFixture.sso.tokens.get(service.getPni_token()));
		String first = service.getPni_token();
		assertEquals("", service.createToken("guest", "Guest Name", "role=guest", "127.0.0.1"));
		assertArrayEquals(new String[] {"guest", "Guest Name", "role=guest"}, AgentFixture.sso.tokens.get(service.getPni_token()));
		// Each call issues a new token, and getPni_token holds the latest one.
		assertNotEquals(first, service.getPni_token());
		// An empty user name is refused with EA0002.
		assertEquals("EA0002", service.createToken("guest", "", "role=guest", "127.0.0.1"));
	}

	@Test
	void userDataAndLoginCheckFollowTheToken() {
		ApiTokenService token = new ApiTokenService();
		token.createToken("user02", "127.0.0.1");
		ApiUserService service = new ApiUserService();
		assertEquals("", service.executeUserData(token.getPni_token(), "127.0.0.1"));
		assertEquals("Kim Cheolsu", JsonParse.parse(service.getUserData()).get("user_nm"));
		// An unknown token gives SE0003, which is the server's code passed through.
		assertEquals("SE0003", service.executeUserData("unknown", "127.0.0.1"));

		// The login check takes a JSON body and returns "" even for an unknown token. Its outcome
		// is read from isLogin and getResultData.
		assertEquals("", service.executeUserLoginCheck("{\"pni_token\":\"" + token.getPni_token() + "\"}"));
		assertTrue(service.isLogin());
		ApiUserService loggedOut = new ApiUserService();
		assertEquals("", loggedOut.executeUserLoginCheck("{\"pni_token\":\"unknown\"}"));
		assertFalse(loggedOut.isLogin());
		assertEquals("token not found", loggedOut.getResultData());
	}

	@Test
	void policiesForEachKind() {
		ApiPolicyService service = new ApiPolicyService();
		assertEquals("", service.executeIdPolicy());
		assertEquals("", service.executePasswordPolicy());
		assertEquals("", service.executeLoginPolicy());
		// JsonParse gives whole numbers as Long, hence 4L rather than 4.
		assertEquals(4L, JsonParse.parse(service.getIdPolicy()).get("min_length"));
		assertEquals(8L, JsonParse.parse(service.getPasswordPolicy()).get("min_length"));
		assertEquals(5L, JsonParse.parse(service.getLoginPolicy()).get("max_fail"));
	}

	@Test
	void agentsListedAllOrByKey() {
		ApiAgentService service = new ApiAgentService();
		assertEquals("", service.listAll());
		assertTrue(service.getList().contains("\"agt_id\":\"agent01\""));
		// An unknown agent key is not an error; the list is just an empty JSON array.
		assertEquals("", service.list("agent99"));
		assertEquals("[]", service.getList());
	}

	@Test
	void authChecksTheUsersPassword() {
		ApiAuthService service = new ApiAuthService();
		assertEquals("", service.executeAuth("user01", "pass01", "127.0.0.1"));
		assertEquals("user01", JsonParse.parse(service.getResponseData()).get("user_id"));
		assertEquals("SE0004", service.executeAuth("user01", "pass02", "127.0.0.1"));
	}

	@Test
	void logsAreRecordedByTheServer() {
		ApiLogService service = new ApiLogService();
		List<String> logs = AgentFixture.sso.logs;
		assertEquals("", service.startLog(false));
		// Each log entry reads "path agent-id body", and startLog(false) sends agentStart N.
		assertEquals("/log/start agent01 {\"agentStart\":\"N\"}", logs.get(logs.size() - 1));
		assertEquals("", service.logoutLog("user02"));
		assertEquals("/log/logout agent01 user02", logs.get(logs.size() - 1));
		assertEquals("", service.stopLog());
		assertEquals("/log/stop agent01 {\"agentStop\":\"Y\"}", logs.get(logs.size() - 1));
		// An empty user id is refused with EA0002.
		assertEquals("EA0002", service.logoutLog(""));
	}

	@Test
	void requestServerErrors() throws Exception {
		// This is the live AgentBean that the web app also uses, so any change is undone in
		// finally.
		AgentBean bean = AgentConfig.getInstance().getAgentBean();
		String serverUrl = bean.getServer_url();
		// Saved so that it can be put back after it is deleted below.
		Object calculateKey = KeyStorage.getInstance().getKey("com.peltetor.sso.agt.cs.key.CalculateKey");
		// Encrypted with the registered agent's key, so the fake reply's data part is well formed
		// and only its sign is wrong.
		String data = new CipherBlock().encrypt("answer", "UTF-8", AgentFixture.agent.key);
		// A one-element array lets the handler read whichever reply the test sets before each
		// call.
		String[] answer = new String[1];
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", exchange -> {
			byte[] body = answer[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		fake.start();
		try {
			// Empty data is refused with EA0002 before the server URL is changed.
			assertEquals("EA0002", new RequestServer().execute("", "/api/user/info"));
			bean.setServer_url("http://127.0.0.1:" + fake.getAddress().getPort());
			// Valid data with the sign "00" gives EA0009.
			answer[0] = "{\"code\":\"SS0001\",\"data\":\"" + data + "\",\"sign\":\"00\"}";
			assertEquals("EA0009", new RequestServer().execute("x", "/api/user/info"));
			answer[0] = "not json";
			// A reply that is not JSON gives EA0006.
			assertEquals("EA0006", new RequestServer().execute("x", "/api/user/info"));
			bean.setServer_url("http://127.0.0.1:" + AgentFixture.freePort());
			// A port whose probe socket was already closed gives EA0003.
			assertEquals("EA0003", new RequestServer().execute("x", "/api/user/info"));
			KeyStorage.getInstance().delKey("com.peltetor.sso.agt.cs.key.CalculateKey");
			// With no CalculateKey stored, the call ends with EA0005.
			assertEquals("EA0005", new RequestServer().execute("x", "/api/user/info"));
		} finally {
			fake.stop(0);
			bean.setServer_url(serverUrl);
			KeyStorage.getInstance().addKey("com.peltetor.sso.agt.cs.key.CalculateKey", calculateKey);
		}
	}
}
