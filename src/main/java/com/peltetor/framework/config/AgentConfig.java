/*
 * Loads the SSO agent's settings from an XML properties file under a given web-inf directory into
 * a shared AgentBean. In a second step it decrypts the protected crypto and URL settings and
 * registers the agent's secret key. A lazily created singleton holds all state:
 * getInstance(webinfPath) runs init, which puts plain values straight into the bean and keeps
 * encrypted ones in the enc_ fields. decryptProperties must run after a successful init and after
 * a master key is in KeyStorage, since decrypt yields empty strings without that key. getStatus
 * reports whether the last load finished.
 */
package com.peltetor.framework.config;

import com.peltetor.common.util.Hex;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.sso.agt.cs.CipherBlockFix;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

/**
 * AgentConfig
 */
public class AgentConfig
{
	// singleton
	private static class Singleton
	{
		/**
		 * Created when Singleton is first touched, that is on the first getInstance call, so JVM
		 * class initialisation guarantees a single instance.
		 */
		private static final AgentConfig instance = new AgentConfig();
	}
	
	/**
	 * AgentConfig 인스턴스 가져오기
	 * @return AgentConfig
	 */
	public static AgentConfig getInstance()
	{
		// Returns the shared instance without loading anything; its bean stays null until
		// getInstance(webinfPath) has run init successfully.
		return Singleton.instance;
	}
	
	/**
	 * AgentConfig 인스턴스 가져오기
	 * @param webinfPath		String
	 * @return AgentConfig
	 */
	public static AgentConfig getInstance(String webinfPath)
	{
		// Every call reloads the file into the one shared instance, replacing the previous bean
		// and flag even when the new load fails.
		AgentConfig instance = Singleton.instance;
		instance.init(webinfPath);
		return instance;
	}
	
	// field
	private String webinfPath = "";
	/**
	 * Derived in init from agent.version; for example, version 1.2 gives passni-sso-agent-1.2.jar.
	 */
	private String agtJarName = "";
	private AgentBean agentBean = null;
	/**
	 * Set true only when init reaches its last step; exposed through getStatus.
	 */
	private boolean flag = false;
	
	/**
	 * Ciphertexts kept from init until decryptProperties turns them into plain bean values.
	 */
	private String enc_server_self_url;
	private String enc_server_login_url;
	private String enc_server_logout_url;
	private String enc_server_api_url;
	
	/**
	 * Hex key text, treated as encrypted when longer than 32 characters; see decryptProperties.
	 */
	private String enc_agent_secky;
	
	private String enc_crypto_algorithm = "";
	private String enc_crypto_algorithm_mode = "";
	private String enc_crypto_digest = "";
	private String enc_crypto_rsasize = "";
	private String enc_crypto_ec_type = "";
	
	public static final String CBC_MODE = "CBC";
	public static final String CCM_MODE = "CCM";
	public static final int CCM_MODE_LEN = 4;
	
	/**
	 * 초기화
	 * @param webinfPath		String
	 */
	private void init(String webinfPath)
	{
		// Cleared first so that a failed reload never reports the previous success.
		flag = false;
		if (this.agentBean != null)
		{
			this.agentBean = null;
		}
		// A fresh bean is built on each load; any read error below replaces it with null, so
		// callers of getAgentBean must check for null.
		this.agentBean = new AgentBean();
		
		// pni-config-properties.xml
		String path = webinfPath + File.separator + "spconfig" + File.separator + "pni-config-properties.xml";
		
		InputStream input = null;
		
		try
		{
			if (path == null || "".equals(path))
			{
				return;
			}
			// A missing file raises FileNotFoundException, which is handled below by dropping the
			// bean.
			input = new FileInputStream(path);
			Properties p = new Properties();
			// loadFromXML expects the java.util.Properties XML format; any other content raises
			// InvalidPropertiesFormatException.
			p.loadFromXML(input);
			
			String server_id = StrUtil.NVL(p.getProperty("server.id"));
			String server_version = StrUtil.NVL(p.getProperty("server.version"));
			String server_domain = StrUtil.NVL(p.getProperty("server.domain"));
			String server_ip = StrUtil.NVL(p.getProperty("server.ip"));
			String server_port = StrUtil.NVL(p.getProperty("server.port"));
			String server_context_root = StrUtil.NVL(p.getProperty("server.context.root"));
			String server_ssl_yn = StrUtil.NVL(p.getProperty("server.ssl.yn"));

			String server_url = ("Y".equals(server_ssl_yn) ? "https://" : "http://") + server_domain + ("80".equals(server_port) ? "" : "443".equals(server_port) ? "" : ":" + server_port) + ("/".equals(server_context_root) ? "" : server_context_root);

			// encrypted values
			enc_server_self_url = StrUtil.NVL(p.getProperty("server.self.url"));
			// Like the self URL, these stay encrypted here; only their decrypted copies reach the
			// bean, in decryptProperties.
			enc_server_login_url = StrUtil.NVL(p.getProperty("server.login.url"));
			enc_server_logout_url = StrUtil.NVL(p.getProperty("server.logout.url"));
			enc_server_api_url = StrUtil.NVL(p.getProperty("server.api.url"));
			
			agentBean.setServer_id(server_id);
			agentBean.setServer_version(server_version);
			agentBean.setServer_domain(server_domain);
			agentBean.setServer_ip(server_ip);
			agentBean.setServer_port(server_port);
			agentBean.setServer_context_root(server_context_root);
			agentBean.setServer_ssl_yn(server_ssl_yn);
			agentBean.setServer_url(server_url);
			
			String agent_id = StrUtil.NVL(p.getProperty("agent.id"));
			String agent_version = StrUtil.NVL(p.getProperty("agent.version"));
			String agent_domain = StrUtil.NVL(p.getProperty("agent.domain"));
			String agent_ip = StrUtil.NVL(p.getProperty("agent.ip"));
			String agent_port = StrUtil.NVL(p.getProperty("agent.port"));
			String agent_context_root = StrUtil.NVL(p.getProperty("agent.context.root"));
			String agent_ssl_yn = StrUtil.NVL(p.getProperty("agent.ssl.yn"));
			String agent_action_url = StrUtil.NVL(p.getProperty("agent.action.url"));
			String agent_proc_url = StrUtil.NVL(p.getProperty("agent.proc.url"));
			String agent_logout_url = StrUtil.NVL(p.getProperty("agent.logout.url"));
			String agent_redirect_url = StrUtil.NVL(p.getProperty("agent.redirect.url"));
			String agent_error_url = StrUtil.NVL(p.getProperty("agent.error.url"));
			String agent_session_key = StrUtil.NVL(p.getProperty("agent.session.key"));
			String agent_session_data = StrUtil.NVL(p.getProperty("agent.session.data"));
			String agent_root_path = StrUtil.NVL(p.getProperty("agent.root.path"));
			
			// encrypted value
			enc_agent_secky = StrUtil.NVL(p.getProperty("agent.secky"));
			
			// Built with the same rule as server_url, using the agent.* values.
			String agent_url = ("Y".equals(agent_ssl_yn) ? "https://" : "http://") + agent_domain + ("80".equals(agent_port) ? "" : "443".equals(agent_port) ? "" : ":" + agent_port) + ("/".equals(agent_context_root) ? "" : agent_context_root);
			
			agentBean.setAgent_id(agent_id);
			agentBean.setAgent_version(agent_version);
			agentBean.setAgent_domain(agent_domain);
			agentBean.setAgent_ip(agent_ip);
			agentBean.setAgent_port(agent_port);
			agentBean.setAgent_context_root(agent_context_root);
			agentBean.setAgent_ssl_yn(agent_ssl_yn);
			agentBean.setAgent_action_url(agent_action_url);
			agentBean.setAgent_proc_url(agent_proc_url);
			agentBean.setAgent_logout_url(agent_logout_url);
			agentBean.setAgent_redirect_url(agent_redirect_url);
			agentBean.setAgent_error_url(agent_error_url);
			agentBean.setAgent_session_key(agent_session_key);
			agentBean.setAgent_session_data(agent_session_data);
			agentBean.setAgent_root_path(agent_root_path);
			agentBean.setAgent_url(agent_url);
			
			String cert_file_path = StrUtil.NVL(p.getProperty("cert.file.path"));
			String cert_file_server_name = StrUtil.NVL(p.getProperty("cert.file.server.name"));
			String cert_file_agent_name = StrUtil.NVL(p.getProperty("cert.file.agent.name"));
			String cert_pni_type = StrUtil.NVL(p.getProperty("cert.pni.type"));
			
			agentBean.setCert_file_path(cert_file_path);
			agentBean.setCert_file_server_name(cert_file_server_name);
			agentBean.setCert_file_agent_name(cert_file_agent_name);
			agentBean.setCert_pni_type(cert_pni_type);
			
			String logger_file_path = StrUtil.NVL(p.getProperty("logger.file.path"));
			String logger_file_name = StrUtil.NVL(p.getProperty("logger.file.name"));
			// The second argument is the default passed to NVLtint: 50000 for the limit and 1 for
			// the count.
			int logger_file_limit = StrUtil.NVLtint(p.getProperty("logger.file.limit"), 50000);
			int logger_file_count = StrUtil.NVLtint(p.getProperty("logger.file.count"), 1);
			String logger_level = StrUtil.NVL(p.getProperty("logger.level"));
			
			agentBean.setLogger_file_path(logger_file_path);
			agentBean.setLogger_file_name(logger_file_name);
			agentBean.setLogger_file_limit(logger_file_limit);
			agentBean.setLogger_file_count(logger_file_count);
			agentBean.setLogger_level(logger_level);
			
			String crypto_file_path = StrUtil.NVL(p.getProperty("crypto.file.path"));
			// encrypted values
			enc_crypto_algorithm = StrUtil.NVL(p.getProperty("crypto.algorithm"));
			// The crypto choices stay encrypted here and are mapped to numeric ids only in
			// decryptProperties.
			enc_crypto_algorithm_mode = StrUtil.NVL(p.getProperty("crypto.algorithm.mode"));
			enc_crypto_digest = StrUtil.NVL(p.getProperty("crypto.digest"));
			enc_crypto_rsasize = StrUtil.NVL(p.getProperty("crypto.rsasize"));
			enc_crypto_ec_type = StrUtil.NVL(p.getProperty("crypto.ec.type"));
			
			String encoding = StrUtil.NVL(p.getProperty("crypto.encoding"));
			
			agentBean.setCrypto_file_path(crypto_file_path);
			agentBean.setEncoding(encoding);
			
			// Stored only after every property was read, so a failed load keeps the earlier path.
			this.webinfPath = webinfPath;
			
			this.agtJarName = "passni-sso-agent-" + agent_version + ".jar";
			
			this.agentBean.setWebinfPath(webinfPath);
			
			flag = true;
		}
		catch (FileNotFoundException e)
		{
			// On failure flag stays false and the bean becomes null; the message goes to standard
			// output and the exception is not rethrown.
			this.agentBean = null;
			System.out.println("[" + AgentConfig.class.getSimpleName() + "] " + e.getMessage());
		}
		catch (InvalidPropertiesFormatException e)
		{
			this.agentBean = null;
			System.out.println("[" + AgentConfig.class.getSimpleName() + "] " + e.getMessage());
		}
		catch (IOException e)
		{
			this.agentBean = null;
			System.out.println("[" + AgentConfig.class.getSimpleName() + "] " + e.getMessage());
		}
		finally
		{
			try
			{
				if (input != null)
				{
					// Closed in finally so the stream is released both on success and on every
					// caught failure.
					input.close(); input = null;
				}
			}
			catch (IOException e)
			{
				System.out.println("[" + AgentConfig.class.getSimpleName() + "] " + e.getMessage());
			}
		}
	}
	
	/**
	 * 프로퍼티 값들 복호화
	 */
	public void decryptProperties()
	{
		// Nothing is decrypted when the last init failed or destroy has run.
		if (this.agentBean == null)
		{
			return;
		}
		
		// decryption
		String algorithm = decrypt(enc_crypto_algorithm);
		String algorithm_mode = decrypt(enc_crypto_algorithm_mode);
		String digest = decrypt(enc_crypto_digest);
		String rsasize = decrypt(enc_crypto_rsasize);
		String ec_type = decrypt(enc_crypto_ec_type);
		
		// Stays -1 when the decrypted name matches none of those listed, including the empty
		// string decrypt returns when it cannot decrypt; matching is case-sensitive.
		byte algorithm_id = -1;
		
		if ("ARIA128".equals(algorithm))
		{
			algorithm_id = 1;
		}
		else if ("ARIA192".equals(algorithm))
		{
			algorithm_id = 2;
		}
		else if ("ARIA256".equals(algorithm))
		{
			algorithm_id = 3;
		}
		else if ("SEED".equals(algorithm))
		{
			algorithm_id = 4;
		}
		
		else if ("LEA128".equals(algorithm))
		{
			algorithm_id = 5;
		}
		else if ("LEA192".equals(algorithm))
		{
			algorithm_id = 6;
		}
		else if ("LEA256".equals(algorithm))
		{
			algorithm_id = 7;
		}
		
		else if ("HIGHT".equals(algorithm))
		{
			algorithm_id = 8;
		}
		
		// Same scheme as the algorithm: unknown or empty digest names leave -1.
		byte digest_id = -1;
		
		if ("SHA224".equals(digest))
		{
			digest_id = 3;
		}
		else if ("SHA256".equals(digest))
		{
			digest_id = 4;
		}
		else if ("SHA384".equals(digest))
		{
			digest_id = 5;
		}
		else if ("SHA512".equals(digest))
		{
			digest_id = 6;
		}
		
		// 2048 is kept when the value is empty or not a number; for example, an empty decrypt
		// result makes parseInt throw, and the handler only prints the message.
		int rsasize_bits = 2048;
		
		try
		{
			rsasize_bits = Integer.parseInt(rsasize);
		}
		catch (NumberFormatException e)
		{
			System.out.println("[" + AgentConfig.class.getSimpleName() + "] " + e.getMessage());
		}
		
		// Only P224 and P256 map to ids; anything else leaves -1.
		int ec_type_id = -1;
		
		if ("P224".equals(ec_type))
		{
			ec_type_id = 1;
		}
		else if ("P256".equals(ec_type))
		{
			ec_type_id = 2;
		}
		
		agentBean.setAlgorithm(algorithm_id);
		// The mode is passed on as decrypted text, unlike the other crypto settings, which become
		// numbers.
		agentBean.setAlgorithm_mode(algorithm_mode);
		agentBean.setDigest(digest_id);
		agentBean.setRsasize(rsasize_bits);
		agentBean.setEc_type(ec_type_id);
		
		String server_self_url = decrypt(enc_server_self_url);
		String server_login_url = decrypt(enc_server_login_url);
		String server_logout_url = decrypt(enc_server_logout_url);
		String server_api_url = decrypt(enc_server_api_url);

		agentBean.setServer_self_url(server_self_url);
		agentBean.setServer_login_url(server_login_url);
		agentBean.setServer_logout_url(server_logout_url);
		agentBean.setServer_api_url(server_api_url);

		// The key text is used as stored unless it is long enough to count as ciphertext.
		String agent_secky = enc_agent_secky;
		
		// a value longer than 32 characters is stored encrypted
		if (enc_agent_secky.length() > 32)
		{
			agent_secky = decrypt(enc_agent_secky);
		}
		// Registered in KeyStorage under SecretKey's class name.
		KeyStorage.getInstance().addKey(SecretKey.class.getName(), Hex.decode(agent_secky));
	}
	
	/**
	 * webinfPath 가져오기
	 * @return String
	 */
	public String getWebinfPath()
	{
		return webinfPath;
	}
	
	/**
	 * agtJarName 가져오기
	 * @return String
	 */
	public String getAgtJarName()
	{
		return agtJarName;
	}
	
	/**
	 * agentBean 가져오기
	 * @return AgentBean
	 */
	public AgentBean getAgentBean()
	{
		return agentBean;
	}
	
	/**
	 * flag 가져오기
	 * @return boolean
	 */
	public boolean getStatus()
	{
		// True only after init has completed; the catch paths leave it false.
		return this.flag;
	}
	
	/**
	 * 객체 소멸
	 * @throws Exception	Exception
	 */
	public void destroy() throws Exception
	{
		// Resets the bean, the path, the jar name and the encrypted crypto settings; the encrypted
		// URL and key fields are left unchanged.
		if (this.agentBean != null)
		{
			this.agentBean = null;
		}
		this.webinfPath = "";
		this.agtJarName = "";
		
		this.enc_crypto_algorithm = "";
		this.enc_crypto_algorithm_mode = "";
		this.enc_crypto_digest = "";
		this.enc_crypto_rsasize = "";
		this.enc_crypto_ec_type = "";
	}
	
	/**
	 * 복호화
	 * @param encData			String
	 * @return String
	 */
	private String decrypt(String encData)
	{
		// Empty input, or no master key in KeyStorage, yields an empty string instead of an error.
		String decData = "";
		
		if (encData == null || "".equals(encData))
		{
			return decData;
		}
		
		// The master key must already be in KeyStorage under this name before decryptProperties
		// runs.
		SecretKey mkey = (SecretKey)KeyStorage.getInstance().getKey("com.peltetor.sso.agt.cs.key.MasterKey");
		
		if (mkey != null)
		{
			CipherBlockFix cbf = new CipherBlockFix();
			// Decrypted with ARIA through CipherBlockFix, with "UTF-8" passed as the charset
			// argument.
			decData = cbf.decryptByAria(encData, "UTF-8", mkey);
		}
		
		return decData;
	}
}
