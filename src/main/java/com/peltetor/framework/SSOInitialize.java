/*
 * Starts and stops the agent in a fixed order through one lazily created instance. init runs these
 * stages in turn: security provider, configuration, logger, crypto module, certificate, property
 * decryption, integrity configuration, key exchange and start log. It logs and returns at the
 * first stage that fails, so no later stage runs. destory logs the stop, clears the configuration,
 * integrity and key singletons, and then finalizes the crypto module; there a failure is logged
 * and the teardown goes on.
 */
package com.peltetor.framework;

import com.peltetor.api.ApiLogService;
import com.peltetor.cert.CertificateLoad;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.framework.config.IntgrtyConfig;
import com.peltetor.framework.log.LoggerFactory;
import com.peltetor.sso.agt.cs.Crypto;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.ia.key.KeyExchange;

import java.security.Security;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 에이전트 구동/종료 : 환경파일, 로거, 암호모듈, 인증서, 설정 복호화, 무결성 파일, 키교환, 시작 로그
 */
public class SSOInitialize {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * This holder class creates the instance on the first getInstance call, and class
	 * initialization ensures it is created only once.
	 */
	private static class Singleton {
		private static final SSOInitialize instance = new SSOInitialize();
	}

	public static SSOInitialize getInstance() {
		return Singleton.instance;
	}

	/**
	 * 에이전트 구동 (단계 실패시 로그 후 중단)
	 */
	public void init(ServletContext context) {

		// The provider is added only when none named BC is registered, so calling init again does
		// not construct another provider.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}

		// Configuration loads from the webapp's WEB-INF directory; the later stages read
		// agentBean, so this stage must succeed first.
		AgentConfig agentConfig = AgentConfig.getInstance(context.getRealPath("/WEB-INF"));
		if (!agentConfig.getStatus()) {
			LOGGER.severe("Agent config load fail : " + context.getRealPath("/WEB-INF"));
			return;
		}
		AgentBean agentBean = agentConfig.getAgentBean();

		if (!LoggerFactory.getInstance().getStatus()) {
			LOGGER.severe("Agent logger create fail");
			return;
		}

		Crypto crypto = new Crypto();
		if (!crypto.cryptoInitialize()) {
			LOGGER.severe("Crypto module initialize fail : " + crypto.getErrRet());
			return;
		}
		LOGGER.info("Crypto module initialized : CMVP " + crypto.getCryptoVersion() + ", JNI " + crypto.getJNIVersion());

		CertificateLoad certificateLoad = new CertificateLoad();
		// The certificate path, file names and type come from the loaded configuration, while the
		// password comes from a JVM system property.
		certificateLoad.loadCertFile(agentBean.getCert_file_path(), agentBean.getCert_file_server_name(),
				agentBean.getCert_file_agent_name(), agentBean.getCert_pni_type(), System.getProperty("pni.password"));
		if (!certificateLoad.getStatus()) {
			LOGGER.severe("Certificate load fail : " + certificateLoad.getErrorCode());
			return;
		}
		LOGGER.info("Certificate loaded : " + agentBean.getCertBeforeDate() + " ~ " + agentBean.getCertAfterDate());

		// decryptProperties reports no status, so success is inferred from the server API URL
		// being non-empty afterwards.
		agentConfig.decryptProperties();
		if ("".equals(agentBean.getServer_api_url())) {
			LOGGER.severe("Agent properties decrypt fail");
			return;
		}
		LOGGER.info("Agent properties decrypted");

		if (!IntgrtyConfig.getInstance().getStatus()) {
			LOGGER.severe("Integrity config load fail");
			return;
		}

		KeyExchange keyExchange = new KeyExchange();
		keyExchange.execute();
		if (!keyExchange.getStatus()) {
			LOGGER.severe("Key exchange fail : " + keyExchange.getErrorCode());
			return;
		}
		LOGGER.info("Key exchange done");

		// The crypto self-test result is passed into the start log, and any non-empty result code
		// stops startup.
		String resultCode = new ApiLogService().startLog(crypto.cryptoSelfTest());
		if (!"".equals(resultCode)) {
			LOGGER.severe("Start log fail : " + resultCode);
			return;
		}
		LOGGER.info("Agent started : " + agentBean.getAgent_id());
	}

	/**
	 * 에이전트 종료 : 정지 로그, 설정/키 삭제, 암호모듈 종료
	 */
	public void destory() {

		String resultCode = new ApiLogService().stopLog();
		if (!"".equals(resultCode)) {
			LOGGER.severe("Stop log fail : " + resultCode);
		}

		try {
			// The three destroy calls share one try, so an exception in one skips those after it
			// but not the crypto finalization below.
			AgentConfig.getInstance().destroy();
			IntgrtyConfig.getInstance().destroy();
			KeyStorage.getInstance().destroy();
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		if (!new Crypto().cryptoFinalize()) {
			LOGGER.severe("Crypto module finalize fail");
		}
		LOGGER.info("Agent stopped");
	}
}
