/*
 * Checks what the web app's start-up left behind and what its shutdown does. Method order puts the
 * start-up checks first, because the second test stops the web app, after which the agent's config
 * and crypto state are gone.
 */
package com.peltetor.framework;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltetor.AgentFixture;
import com.peltetor.common.util.JsonParse;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.Crypto;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.File;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start-up and shutdown: runs last, since it stops the agent. */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartStopTest {

	@Test
	@Order(1)
	void startUpLoadsCertificatesExchangesKeysAndSendsTheStartLog() throws Exception {
		AgentFixture.start();
		// "/api" is the API path that start-up put in the agent's config.
		assertEquals("/api", AgentConfig.getInstance().getAgentBean().getServer_api_url());
		// both sides hold the same CalculateKey
		SecretKey agentKey = (SecretKey) KeyStorage.getInstance().getKey("com.peltetor.sso.agt.cs.key.CalculateKey");
		// The agent's stored CalculateKey and the server's copy yield the same key bytes.
		assertArrayEquals(AgentFixture.agent.key.getKey(), agentKey.getKey());
		// type 7: the ini file is consumed
		assertFalse(new File(AgentFixture.home, "cert/passni-agent-init.ini").exists());
		String start = null;
		for (String log : AgentFixture.sso.logs) {
			// Keeps the first start log, so a later "/log/start" from ApiServicesTest (agentStart
			// N) is not picked up.
			start = start == null && log.startsWith("/log/start agent01 ") ? log : start;
		}
		// The JSON after the prefix is the start-up status sent to the server.
		Map<String, Object> status = JsonParse.parse(start.substring("/log/start agent01 ".length()));
		for (String key : new String[] {"agentStart", "intgrtyAgentConfig", "intgrtyAgentModule", "intgrtyPassniCrypto", "cryptoTest"}) {
			assertEquals("Y", status.get(key), key);
		}
	}

	@Test
	@Order(2)
	void shutdownSendsTheStopLogAndWipesTheAgent() throws Exception {
		AgentFixture.start();
		// Stopping the context runs the listener's shutdown.
		AgentFixture.webapp.stop();
		assertTrue(AgentFixture.sso.logs.get(AgentFixture.sso.logs.size() - 1).startsWith("/log/stop agent01 {\"agentStop\":\"Y\"}"));
		// After shutdown the config has no AgentBean, and the crypto module state is 0, where a
		// freshly initialised module gives 5.
		assertNull(AgentConfig.getInstance().getAgentBean());
		assertEquals(0, new Crypto().getCryptoModuleState());
	}
}
