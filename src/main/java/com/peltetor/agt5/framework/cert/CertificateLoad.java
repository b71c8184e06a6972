/*
 * Validates the agent's license and loads its keys once, when getInstance is first called. The
 * constructor takes the AgentBean from AgentConfig, decrypts the license held in agent.pni.key
 * with a password-derived key, checks it against the configured ids, dates, host IP and version,
 * and then puts a master key and a decrypted secret key into KeyStorage. Exceptions are caught, so
 * callers must check getStatus before relying on the stored keys.
 */
package com.peltetor.agt5.framework.cert;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.Base64;
import com.peltetor.agt5.common.util.Hex;
import com.peltetor.agt5.common.util.JsonUtil;
import com.peltetor.agt5.common.util.NetworkUtil;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.framework.log.PniLogger;
import com.peltetor.agt5.module.cs.CipherBlockFix;
import com.peltetor.agt5.module.cs.key.KeyStorage;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.crypto.PRNG;
import com.peltetor.crypto.jni.PniccJNI;

import java.util.HashMap;
import java.util.List;

public class CertificateLoad {

	private static final PniLogger LOGGER = PniLogger.getLogger();
	
	private static class Singleton {
		private static final CertificateLoad instance = new CertificateLoad();
	}

	private boolean flag = false;
	private String errorMsg = "";

	private CertificateLoad() {
		init();
	}

	public static CertificateLoad getInstance() {
		return Singleton.instance;
	}

	private void init() {
		flag = false;
		
		try {
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			
			if(agentBean != null) {
				String agt_id = StrUtil.NVL(agentBean.getAgent_id());
				String secky = StrUtil.NVL(agentBean.getAgent_secky());
				String pni_key = StrUtil.NVL(agentBean.getAgent_pni_key());
				String pni_type = StrUtil.NVL(agentBean.getAgent_pni_type());
				
				if(!"".equals(secky) && !"".equals(pni_key)) {
					// Type "7" reads its password from a system property in loadCert. Any other
					// type uses the agent id as the password for the key file.
					if("7".equals(pni_type)) {
						loadCert(agentBean);
	    			}else {
	    				HashMap<String, Object> keyMap = getKeyMap(pni_key, agt_id);
	    				String key = StrUtil.NVL(keyMap.get("key"));
	    				
	    				checkLicense(pni_type, keyMap, agentBean);
	    				checkVersion(agentBean);
	    				setKey(key, secky);
	    				
	    				flag = true;
	    			}	
				}else {
					throw new AgentException("secky, pni_key value is null or empty");
				}
				
			}else {
				throw new AgentException("AgentBean value is null");
			}		
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			errorMsg = e.getMessage();
		}
	}
	
	public boolean getStatus() {
		return flag;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void destroy() throws Exception {}

	/**
	 * Exceptions here are only logged, and errorMsg is not updated. A failure on this path shows
	 * as getStatus false with errorMsg unchanged.
	 */
	private void loadCert(AgentBean agentBean) {
		String secky = StrUtil.NVL(agentBean.getAgent_secky());
		String pni_key = StrUtil.NVL(agentBean.getAgent_pni_key());
		String password = null;
		
		try {
			// The property must hold the password in Base64. If it is absent, the empty string
			// reaches getKeyMap, which throws.
			password = StrUtil.NVL(System.getProperty("pni.password")); //base64
			if(!"".equals(password)) {
				password = new String(Base64.decode(password));
			}
			
			HashMap<String, Object> keyMap = getKeyMap(pni_key, password);
			String key = StrUtil.NVL(keyMap.get("key"));
			
			// A null type makes checkLicense compare the license IP list with the host addresses.
			checkLicense(null, keyMap, agentBean);
			checkVersion(agentBean);
			setKey(key, secky);
			System.clearProperty("pni.password");
			
			flag = true;
		}catch(Exception e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * Expects pni_key as two dot-separated parts: a hex salt, then the text that is decrypted with
	 * the password-derived key into JSON holding key, server_id, agent_id, dates and ip. For
	 * example "00ff….XYZ" splits into two parts and proceeds, while "a.b.c" gives three parts and
	 * throws.
	 */
	private HashMap<String, Object> getKeyMap(String pni_key, String password){
		HashMap<String, Object> keyMap = null;
		
		if(pni_key != null && !"".equals(pni_key) && password != null && !"".equals(password)) {
			String[] arrKeyData = pni_key.split("\\.");
			
			if(arrKeyData.length == 2) {
				SecretKey passwordKey = passwordKeyGenerate(password, arrKeyData[0]);
				
				CipherBlockFix cipherBlockFix = new CipherBlockFix();
				String decData = cipherBlockFix.decryptByAria(arrKeyData[1], "UTF-8", passwordKey);
		    	
				passwordKey.zeroize();
				keyMap = JsonUtil.parse(decData);
			}else {
				throw new AgentException("key file data is split incorrect : size[" + arrKeyData.length + "]");
			}
		}else {
			throw new AgentException("pni_key, password value is null");
		}
		
		return keyMap;
	}
	
	/**
	 * Derives a SecretKey from the password with PBKDF2_HMAC over the hex-decoded salt. A password
	 * under 9 characters or a salt under 32 hex characters is rejected.
	 */
	private SecretKey passwordKeyGenerate(String key, String salt) {
		SecretKey passwordKey = null;
		
		if(key != null && !"".equals(key) && salt != null && !"".equals(salt)) {
			if(key.length() >= 9) {
				if(salt.length() >= 32) {
				    byte[] bArrayKey = null;
				    byte[] bArraySalt = null;
				    byte[] bSalt = Hex.decode(salt);

					PniccJNI pniccJni = new PniccJNI();
			    	bArrayKey = pniccJni.PBKDF2_HMAC(((byte) 4), key, bSalt, 1000L, 80);
					// This random value only becomes SecretKey's second argument and takes no part
					// in the derivation.
					bArraySalt = new PRNG().Generate_HASHDRBG(32);
					
				    if(bArrayKey != null && bArraySalt != null) {
				    	passwordKey = new SecretKey(bArrayKey, bArraySalt);
				    }else {
				    	throw new AgentException("PBKDF2_HMAC value is null");
				    }
				}else {
					throw new AgentException("salt is size incorrect : size[" + salt.length() + "]");
				}
			}else {
				throw new AgentException("key is size incorrect : size[" + key.length() + "]");
			}
		}else {
			throw new AgentException("key, salt value is null");
		}
		
		return passwordKey;
	}

	/**
	 * Throws on the first failed check, in the order server id, agent id, dates, then IP.
	 * Returning normally means the license was accepted.
	 */
	private void checkLicense(String certPniType, HashMap<String, Object> keyMap, AgentBean agentBean) {
		
		// Server ID Check
 		String server_id = StrUtil.NVL(keyMap.get("server_id"));
 		String agent_id = StrUtil.NVL(keyMap.get("agent_id"));
 		
		if(!"".equals(server_id) && server_id.equals(agentBean.getServer_id())) {
			if(!"".equals(agent_id) && agent_id.equals(agentBean.getAgent_id())) {
				
				// ================= License check
				// Date check
				String before_date = StrUtil.NVL(keyMap.get("before_date"));
				String after_date = StrUtil.NVL(keyMap.get("after_date"));

				// Dates are epoch seconds and both ends are inclusive. With before_date 1000 and
				// after_date 2000, a time of 1500 or 2000 passes, 999 fails as NotYetValid and
				// 2001 fails as Expired. The check is skipped only when both are empty.
				if(!"".equals(before_date) || !"".equals(after_date)) {
					long long_date = System.currentTimeMillis()/1000L;
					long long_before_date = Long.parseLong(before_date);
					long long_after_date = Long.parseLong(after_date);

					// Date Check
					if(long_date >= long_before_date) {
						if(long_date <= long_after_date) {
							// Service IP Check
						}else {
							throw new AgentException("Agent License Check Fail : Expired");
						}
					}else {
						throw new AgentException("Agent License Check Fail : NotYetValid");
					}
				}
				
				boolean flag = false;
				String ip = StrUtil.NVL(keyMap.get("ip"));
				// Outside type "5", some comma-separated ip entry must equal a host address
				// exactly, so spaces around an entry prevent a match. Type "5" instead needs ip to
				// equal the license's agent_id.
				if(certPniType == null || !"5".equals(certPniType)) {
					String[] licence_ip_arr = ip.split(",");
					List<String> serverIpList = NetworkUtil.getServerIpList();
					for(String serverIp : serverIpList) {
						for(String licence_ip : licence_ip_arr) {
							if(licence_ip.equals(serverIp)) {
								flag = true;
								break;
							}
						}
						
						if(flag) break;
					}
				}else if(ip.equals(agent_id))flag = true;
				
				if(!flag) {
					throw new AgentException("Agent License Check Fail");
				}
			}else {
				throw new AgentException("Agent Id Check Fail");
			}
		}else {
			throw new AgentException("Server Id Check Fail");
		}
	}
	
	private void checkVersion(AgentBean agentBean) {
		String agent_pni_version = agentBean.getAgent_pni_version();
		
		if("".equals(agent_pni_version) || !AgentConfig.PNI_VERSION.equals(agent_pni_version)) {
			throw new AgentException("Agent pni version Check Fail[TK1]");
		}
	}
	
	/**
	 * Stores the hex license key as the master key first, because the next step uses it to decrypt
	 * secky. The decrypted secky is then hex-decoded and stored under the second fixed name.
	 */
	private void setKey(String key, String secky) {
		byte[] bArrayKey = Hex.decode(key);
		byte[] bArraySalt = new PRNG().Generate_HASHDRBG(32);
		
		SecretKey masterKey = new SecretKey(bArrayKey,bArraySalt);
		
		KeyStorage keyStorage = KeyStorage.getInstance(); 
 		keyStorage.addKey("com.peltetor.sso.agt.cs.key.MasterKey", masterKey);
 		
 		CipherBlockFix cipherBlockFix = new CipherBlockFix();
 		String decSecky = cipherBlockFix.decryptByAria(secky, "UTF-8",masterKey);
 		keyStorage.addKey("com.peltetor.sso.agt.cs.key.SecretKey", Hex.decode(decSecky));
	}
	
}
