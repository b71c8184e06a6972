/*
 * Reads spconfig/pni5-config.xml from the classpath once, on the first getInstance call, and
 * copies its XML properties into the AgentBean that CertificateLoad reads through getAgentBean.
 * Several properties fall back to defaults, and the crypto names are turned into the numeric codes
 * and sizes the bean stores. If the resource is missing or unreadable, the bean becomes null and
 * getStatus stays false. destroy also nulls the bean, and nothing reloads it.
 */
package com.peltetor.agt5.framework.config;

import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class AgentConfig {
	/**
	 * Default for agent.pni.version and the only value CertificateLoad.checkVersion accepts.
	 */
	public static final String PNI_VERSION = "token";
	
	private static class Singleton {
		private static final AgentConfig instance = new AgentConfig();
	}

	private AgentBean agentBean = null;
	private boolean flag = false;

	private AgentConfig() {
		init();
	}

	public static AgentConfig getInstance() {
		return Singleton.instance;
	}

	/**
	 * Only InvalidPropertiesFormatException and IOException are caught, and both leave agentBean
	 * null. flag becomes true only after every property has been copied.
	 */
	private void init() {
		flag = false;
		
		if (agentBean != null) {
			agentBean = null;
		} 
		agentBean = new AgentBean();
		
		InputStream inputStream = null;
		
		try {
			String configName = "spconfig/pni5-config.xml";
			inputStream = getClass().getClassLoader().getResourceAsStream(configName);
			
			if(inputStream != null) {
				Properties properties = new Properties();
				// loadFromXML expects the java.util.Properties XML format, with one entry per key
				// read below.
				properties.loadFromXML(inputStream);
				
				// 고객사 명, PNI 적용 어플리케이션 명
				String product = StrUtil.NVL(properties.getProperty("product"));
				String application = StrUtil.NVL(properties.getProperty("application"));
				agentBean.setProduct(product);
				agentBean.setApplication(application);
				
				// PNI Server ID, App URL, API URL
				String server_id = StrUtil.NVL(properties.getProperty("server.id"));
				String server_app_url = StrUtil.NVL(properties.getProperty("server.app.url"));
				String server_api_url = StrUtil.NVL(properties.getProperty("server.api.url"));
				String server_public_key = StrUtil.NVL(properties.getProperty("server.public.key"));
		 		agentBean.setServer_id(server_id);
		 		agentBean.setServer_app_url(server_app_url);
		 		agentBean.setServer_api_url(server_api_url);
		 		agentBean.setServer_public_key(server_public_key);
		 		
		 		// PNI Agent ID, AGENT URL
		 		String agent_id = StrUtil.NVL(properties.getProperty("agent.id"));
		 		String agent_version = StrUtil.NVL(properties.getProperty("agent.version"));
		 		String agent_domain = StrUtil.NVL(properties.getProperty("agent.domain"));
		 		String agent_secky = StrUtil.NVL(properties.getProperty("agent.secky"));
		 		String agent_pni_key = StrUtil.NVL(properties.getProperty("agent.pni.key"));
		 		// An unset agent.pni.type defaults to "7", which sends CertificateLoad down the
		 		// system-property password path.
		 		String agent_pni_type = StrUtil.NVL(properties.getProperty("agent.pni.type"),"7");
		 		String agent_pni_version = StrUtil.NVL(properties.getProperty("agent.pni.version"),PNI_VERSION);
		 		String agent_root_path = StrUtil.NVL(properties.getProperty("agent.root.path"));
		 		agentBean.setAgent_id(agent_id);
		 		agentBean.setAgent_version(agent_version);
		 		agentBean.setAgent_domain(agent_domain);
		 		agentBean.setAgent_secky(agent_secky);
		 		agentBean.setAgent_pni_key(agent_pni_key);
		 		agentBean.setAgent_pni_type(agent_pni_type);
		 		agentBean.setAgent_pni_version(agent_pni_version);
		 		agentBean.setAgent_root_path(agent_root_path);
				
		 		// 암/복호화 정책
		 		String crypto_algorithm = StrUtil.NVL(properties.getProperty("crypto.algorithm"),"ARIA256"); 				 		
		 		String crypto_algorithm_mode = StrUtil.NVL(properties.getProperty("crypto.algorithm.mode"),"CBC");
		 		String crypto_digest = StrUtil.NVL(properties.getProperty("crypto.digest"),"SHA256"); 
		 		String crypto_rsasize = StrUtil.NVL(properties.getProperty("crypto.rsasize"),"2048");
		 		String crypto_ec_type = StrUtil.NVL(properties.getProperty("crypto.ec.type"),"P256"); 
		 		String crypto_encoding = StrUtil.NVL(properties.getProperty("crypto.encoding"),"UTF-8");
		 		
		 		// A name that matches no branch leaves algorithm, digest or ec_type at -1. For
		 		// example, crypto.algorithm "AES" stores -1, while the default "ARIA256" stores 3
		 		// and the default "SHA256" digest stores 4.
		 		byte algorithm = -1;
		 		byte digest = -1;
		 		int rsasize = 2048;
		 		int ec_type = -1;
		 		
		 		// 알고리즘
		 		if("ARIA128".equals(crypto_algorithm))algorithm = 1;
		 		else if("ARIA192".equals(crypto_algorithm))algorithm = 2;
		 		else if("ARIA256".equals(crypto_algorithm))algorithm = 3;
		 		else if("SEED".equals(crypto_algorithm))algorithm = 4;
		 		else if("LEA128".equals(crypto_algorithm))algorithm = 5;
		 		else if("LEA192".equals(crypto_algorithm))algorithm = 6;
		 		else if("LEA256".equals(crypto_algorithm))algorithm = 7;
		 		
		 		// digest
		 		if("SHA224".equals(crypto_digest))digest = 3;
		 		else if("SHA256".equals(crypto_digest))digest = 4;
		 		else if("SHA384".equals(crypto_digest))digest = 5;
		 		else if("SHA512".equals(crypto_digest))digest = 6;
		 		
		 		// rsasize
		 		try {
		 			// A non-numeric crypto.rsasize such as "2k" is printed, and rsasize keeps
		 			// 2048.
		 			rsasize = Integer.parseInt(crypto_rsasize);
				} catch (NumberFormatException e) {
					System.out.println("[AgentConfig] " + e.getMessage());
				}
		 		
		 		// ec_type
		 		if("P224".equals(crypto_ec_type))ec_type = 1;
		 		else if("P256".equals(crypto_ec_type))ec_type = 2;
		 		
		 		agentBean.setAlgorithm(algorithm); 		
		 		agentBean.setAlgorithm_mode(crypto_algorithm_mode); 		
		 		agentBean.setDigest(digest); 		
		 		agentBean.setRsasize(rsasize); 		
		 		agentBean.setEc_type(ec_type); 		
		 		agentBean.setEncoding(crypto_encoding);
		 		
		 		// Logger 설정
		 		String logger_file_path = StrUtil.NVL(properties.getProperty("logger.file.path"));
		 		String logger_file_name = StrUtil.NVL(properties.getProperty("logger.file.name"));
		 		String logger_level = StrUtil.NVL(properties.getProperty("logger.level"));
		 		agentBean.setLogger_file_path(logger_file_path);
		 		agentBean.setLogger_file_name(logger_file_name);
		 		agentBean.setLogger_level(logger_level);
		 		
		 		flag = true;
			}else {
				// With no resource the bean is dropped, so CertificateLoad fails with "AgentBean
				// value is null".
				agentBean = null;
			}
		} catch (InvalidPropertiesFormatException e) {
			agentBean = null;
			e.printStackTrace();
		} catch (IOException e) {
			agentBean = null;
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public AgentBean getAgentBean() {
		return agentBean;
	}
	
	public boolean getStatus() {
		return flag;
	}
	
	/**
	 * After this call getAgentBean returns null. init is private and runs only from the
	 * constructor, so the configuration is never read again.
	 */
	public void destroy() throws Exception {
		if (agentBean != null) {
			agentBean = null;
		}
	}
}
