package com.peltetor.agt5.module.cs.key;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.Hex;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.module.cs.key.type.ECCKey;
import com.peltetor.agt5.module.cs.key.type.RSAKey;
import com.peltetor.crypto.ECC;
import com.peltetor.crypto.PRNG;
import com.peltetor.crypto.RSA;

public class KeyGenerator {
	
	public RSAKey rsaKeyGenerate(){
		RSAKey rsaKey = null;
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int rsasize = agentBean.getRsasize();
			if(rsasize >= 1024){
				RSA rsa = new RSA();
				rsa.GenKey(rsasize);
				String publicKey = StrUtil.NVL(rsa.get_Pubkey());
				String privateKey = StrUtil.NVL(rsa.get_Prikey());
				if("".equals(publicKey) || "".equals(privateKey)){
					throw new AgentException("RSAKey Generate value is null");
				}
				rsaKey = new RSAKey(publicKey,privateKey);
			}else{
				throw new AgentException("RSAKey Size value is null");
			}
		}else{
			throw new AgentException("Agent Property load error");
		}
		
		return rsaKey;
	}
	
	public ECCKey eccKeyGenerate(){
		ECCKey eccKey = null;
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int ec_type = agentBean.getEc_type();
			if(ec_type > -1){
				ECC ecc = new ECC();
				ecc.GenKey(ec_type);
				String publicKey = StrUtil.NVL(ecc.get_Pubkey());
				String privateKey = StrUtil.NVL(ecc.get_Prikey());
				if("".equals(publicKey) || "".equals(privateKey)){
					throw new AgentException("ECCKey Generate value is null");
				}
				eccKey = new ECCKey(publicKey, privateKey);
			}else{
				throw new AgentException("ECC Type value is incorrect");
			}
		}else{
			throw new AgentException("Agent Property load error");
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
		
		if(ecPrivateKey == null || "".equals(ecPrivateKey) || ecPublicKey == null || "".equals(ecPublicKey)){
			throw new AgentException("Parameter value is null");
		}
		
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if(agentBean != null){
			int ec_type = agentBean.getEc_type();
			if(ec_type > -1){
				ECC ecc = new ECC();
				ecc.GenKey(ec_type);
				bCalculateKey = ecc.ECDH_CalculateKey(ecPrivateKey, ecPublicKey);
				if(bCalculateKey == null || bCalculateKey.length < 1){
					throw new AgentException("Calculate Key Generate value is null");
				}
			}else{
				throw new AgentException("ECC Type value is incorrect");
			}
		}else{
			throw new AgentException("Agent Property load error");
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
			bRand = prng.Generate_HASHDRBG(nLen);
			if(bRand == null || bRand.length < 1){
				throw new AgentException("Random Generate value is null");
			}
		}else{
			throw new AgentException("Parameter value is 0 under");
		}
		return bRand;
	}
	
	/**
	 * @return HEX String형식으로 return하는 함수
	 */
	public String randomGenerateToHex(int nLen){
		String renRandom = "";
		if(nLen > 0){
			PRNG prng = new PRNG();
			byte[] bRand = prng.Generate_HASHDRBG(nLen);
			if(bRand != null && bRand.length > 0){
				renRandom = Hex.encode(bRand);
			}else{
				throw new AgentException("Random Generate value is null");
			}
		}else{
			throw new AgentException("Parameter value is 0 under");
		}
		return renRandom;
	}
	
}
