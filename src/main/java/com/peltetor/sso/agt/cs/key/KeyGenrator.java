/*
 * Creates key material for the agent: RSA and ECC key pairs, ECDH shared keys, random bytes and
 * password-based SecretKey objects. RSA size and ECC curve type come from the AgentBean held by
 * AgentConfig. On failure each method logs a severe message and returns null, or an empty string
 * for the hex random, instead of throwing, so callers must check results. secretKeyGenerate
 * depends on randomGenerate for its salt.
 */
package com.peltetor.sso.agt.cs.key;

import com.peltetor.common.util.Hex;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.crypto.ECC;
import com.peltetor.crypto.PRNG;
import com.peltetor.crypto.RSA;

import java.util.logging.Logger;

public class KeyGenrator {
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");
	
	public RSAKey rsaKeyGenerate(){
		RSAKey rsaKey = null;
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int rsasize = agentBean.getRsasize();
			// Sizes below 1024 are refused and logged, and no key is produced.
			if(rsasize >= 1024){
				RSA rsa = new RSA();
				rsa.GenKey(rsasize);
				String publicKey = StrUtil.NVL(rsa.get_Pubkey());
				String privateKey = StrUtil.NVL(rsa.get_Prikey());
				// Either half being empty counts as a failed generation, so no partial RSAKey is
				// ever returned.
				if("".equals(publicKey) || "".equals(privateKey)){
					LOGGER.severe("RSAKey Generate value is null");
					return rsaKey;
				}
				rsaKey = new RSAKey(publicKey,privateKey);
			}else{
				LOGGER.severe("RSAKey Size value is null");
			}
		}else{
			LOGGER.severe("Agent Property load error");
		}
		
		return rsaKey;
	}
	
	public ECCKey eccKeyGenerate(){
		ECCKey eccKey = null;
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int ec_type = agentBean.getEc_type();
			// Any type of zero or above is passed on to the native library; only negative values
			// are refused here.
			if(ec_type > -1){
				ECC ecc = new ECC();
				ecc.GenKey(ec_type);
				String publicKey = StrUtil.NVL(ecc.get_Pubkey());
				String privateKey = StrUtil.NVL(ecc.get_Prikey());
				if("".equals(publicKey) || "".equals(privateKey)){
					LOGGER.severe("ECCKey Generate value is null");
					return eccKey;
				}
				eccKey = new ECCKey(publicKey, privateKey);
			}else{
				LOGGER.severe("ECC Type value is incorrect");
			}
		}else{
			LOGGER.severe("Agent Property load error");
		}
		
		return eccKey;
	}
	
	/**
	 * Key Agreement Algorithm을 활용한 ECDH Key Agreement
	 * @param ecPrivateKey 양쪽(Agent, SSO Server) 수신측
	 * @param ecPublicKey 양쪽(Agent, SSO Server) 송신측
	 * @return CalculateKey 양쪽(Agent, SSO Server)에서 일치시킬 Key
	 */
	public byte[] calculateKeyGenerate(String ecPrivateKey, String ecPublicKey){
		byte[] bCalculateKey = null;
		
		// Null or empty keys return null before configuration is read.
		if(ecPrivateKey == null || "".equals(ecPrivateKey) || ecPublicKey == null || "".equals(ecPublicKey)){
			LOGGER.severe("Parameter value is null");
			return bCalculateKey;
		}
		
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int ec_type = agentBean.getEc_type();
			if(ec_type > -1){
				ECC ecc = new ECC();
				// A key pair is generated on the new ECC object with the configured type before
				// the ECDH call; that pair is never read in this method, and only the two given
				// keys feed ECDH_CalculateKey.
				ecc.GenKey(ec_type);
				bCalculateKey = ecc.ECDH_CalculateKey(ecPrivateKey, ecPublicKey);
				// A failed agreement is only logged; the null or empty array is still returned to
				// the caller.
				if(bCalculateKey == null || bCalculateKey.length < 1){
					LOGGER.severe("Calculate Key Generate value is null");
				}
			}else{
				LOGGER.severe("ECC Type value is incorrect");
			}
		}else{
			LOGGER.severe("Agent Property load error");
		}
		
		return bCalculateKey;
	}
	
	/**
	 * @return parameter 에서 받은 값의 byte 길이의 난수를 return 하는 함수
	 */
	public byte[] randomGenerate(int nLen){
		byte[] bRand = null;
		if(nLen > 0){
			PRNG prng = new PRNG();
			// The result may be null or empty on failure, so callers should check both.
			bRand = prng.Generate_HASHDRBG(nLen);
			if(bRand == null || bRand.length < 1){
				LOGGER.severe("Random Generate value is null");
			}
		}else{
			LOGGER.severe("Parameter value is 0 under");
		}
		return bRand;
	}
	
	/**
	 * @return HEX String형식으로 return하는 함수
	 */
	public String randomGenerateToHex(int nLen){
		String hexRandom = "";
		if(nLen > 0){
			PRNG prng = new PRNG();
			byte[] bRand = prng.Generate_HASHDRBG(nLen);
			if(bRand != null && bRand.length > 0){
				// Each byte becomes two hex characters, so nLen 16 gives a 32-character string.
				hexRandom = Hex.encode(bRand);
			}else{
				LOGGER.severe("Random Generate value is null");
			}
		}else{
			LOGGER.severe("Parameter value is 0 under");
		}
		return hexRandom;
	}
	
	/**
	 * @return 문자열(비밀번호, ini 값)에서 생성한 대칭키, 실패시 null
	 */
	public SecretKey secretKeyGenerate(String password){
		SecretKey secretKey = null;
		// The password is always encoded as UTF-8, independent of the configured agent encoding.
		byte[] bPassword = StrUtil.convertByteArray(password, "UTF-8");
		if(bPassword != null && bPassword.length > 0){
			// A fresh 32-byte salt is drawn on each call, so two calls with the same password pass
			// different salts to SecretKey; if the salt is null, null is returned with only
			// randomGenerate's log.
			byte[] bSalt = randomGenerate(32);
			if(bSalt != null){
				secretKey = new SecretKey(bPassword, bSalt);
			}
		}else{
			LOGGER.severe("Parameter value is null");
		}
		return secretKey;
	}
	
}
