/*
 * Produces and checks digests and HMACs with the native PniccJNI library, returning raw bytes or
 * hex strings. Apart from the fixed SHA-512 method, each method reads the algorithm code and text
 * encoding from the AgentBean held by AgentConfig, so that configuration must be loaded before
 * use. Each verify method recomputes the value through its matching generate method and compares
 * it with the supplied hex. Invalid input, missing configuration or an empty native result all
 * raise AgentException rather than returning a default.
 */
package com.peltetor.agt5.module.cs;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.crypto.util.Hex;

import java.security.MessageDigest;

public class Digest {
	
	/**
	 * @return 512bit 의 길이인 64byte 길이의 Hash 값이 return됨
	 */
	public byte[] genHashSHA512(byte[] bPlain){
		byte[] bHash = null;
		// Both null and zero-length input are rejected, so the native call never receives an empty
		// array.
		if(bPlain != null && bPlain.length > 0){
			PniccJNI pniccJni = new PniccJNI();
			// 6 = SHA-512
			bHash = pniccJni.GenHASH((byte) 6, bPlain);
			// An empty array from the native call is treated the same as null and turned into an
			// exception.
			if(bHash == null || bHash.length == 0){
				throw new AgentException("HASH data vlaue is null");
			}
		}else{
			throw new AgentException("Parameter value is null");
		}
		
		return bHash;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * Hex 형식의 hash값이 String으로 return됨
	 */
	public String genHashToHex(String plainText){
		String rtnData = "";
		if(plainText != null && !"".equals(plainText)){
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if(agentBean != null){
				// The algorithm code comes from configuration, so the output length depends on it;
				// for example a 64-byte SHA-512 result becomes 128 hex characters.
				byte digest = agentBean.getDigest();
				String encoding = agentBean.getEncoding();
				// Text is encoded with the configured charset, so the same string can hash
				// differently under different encodings; a failed or empty conversion is reported
				// with the encoding name.
				byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
				if(bPlain != null && bPlain.length > 0){
					PniccJNI pniccJni = new PniccJNI();
					byte[] bHash = pniccJni.GenHASH(digest, bPlain);
					if(bHash != null && bHash.length > 0){
						rtnData = Hex.encode(bHash);
					}else{
						throw new AgentException("HASH data vlaue is null");
					}
				}else{
					throw new AgentException("String to byte[] convert error : " + encoding);
				}
			}else{
				throw new AgentException("Agent Property load error");
			}
		}else{
			throw new AgentException("Parameter value is null");
		}
		
		return rtnData;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * hash값을 만들고 parameter에 받은 hash값과 비교하여 false나 true를 return한다.
	 */
	public boolean verifyHash(String plainText, String hashToHex){
		boolean rtnFlag = false;
		if(plainText == null || "".equals(plainText) || hashToHex == null || "".equals(hashToHex)){
			throw new AgentException("Parameter value is null");
		}
		
		// The input is rehashed with the current configuration, so a hash made under another
		// algorithm or encoding will not match; the comparison is exact, including the letter case
		// of the hex digits.
		String temp = StrUtil.NVL(this.genHashToHex(plainText));
		if(temp.equals(hashToHex)){
			rtnFlag = true;
		}
		
		return rtnFlag;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * Hmac 값을 만들고 Hex 형식의 String을 return한다.
	 */
	public String genHmacToHex(String plainText, SecretKey secretKey){
		String rtnData = "";
		if(plainText != null && !"".equals(plainText) && secretKey != null){
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if(agentBean != null){
				byte digest = agentBean.getDigest();
				String encoding = agentBean.getEncoding();
				byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
				if(bPlain != null && bPlain.length > 0){
					PniccJNI pniccJni = new PniccJNI();
					// GenHMAC2 takes the algorithm code, the encoded message and the key's MAC
					// bytes; the SecretKey object is only read through getMacKey.
					byte[] bHmac = pniccJni.GenHMAC2(digest, bPlain, secretKey.getMacKey());
					if(bHmac != null && bHmac.length > 0){
						rtnData = Hex.encode(bHmac);
					}else{
						throw new AgentException("HMAC data vlaue is null");
					}
				}else{
					throw new AgentException("String to byte[] convert error : " + encoding);
				}
			}else{
				throw new AgentException("Agent Property load error");
			}
		}else{
			throw new AgentException("Parameter value is null");
		}
		
		return rtnData;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * hmac값을 만들고 parameter에 받은 hmac값과 비교하여 false나 true를 return한다.
	 */
	public boolean verifyHmac(String plainText, String hmacToHex, SecretKey secretKey){
		boolean rtnFlag = false;
		// These checks run before any HMAC is computed, so empty inputs fail at once with the same
		// message genHmacToHex uses.
		if(plainText == null || "".equals(plainText) || hmacToHex == null || "".equals(hmacToHex) || secretKey == null){
			throw new AgentException("Parameter value is null");
		}
		
		String temp = StrUtil.NVL(this.genHmacToHex(plainText, secretKey));
		// MessageDigest.isEqual compares the bytes of both hex strings and depends only on their
		// length and content, so a supplied value in different hex letter case gives false.
		if(MessageDigest.isEqual(temp.getBytes(), hmacToHex.getBytes())){
			rtnFlag = true;
		}
		
		return rtnFlag;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * Hmac 값을 만들고 Hex 형식의 String을 return한다.
	 */
	public String genHmacToHex(String plainText, byte[] secretKey){
		String rtnData = "";
		// Same flow as the SecretKey overload, but the caller's raw key bytes go straight to the
		// native call and an empty key array is rejected.
		if(plainText != null && !"".equals(plainText) && secretKey != null && secretKey.length > 0){
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if(agentBean != null){
				byte digest = agentBean.getDigest();
				String encoding = agentBean.getEncoding();
				byte[] bPlain = StrUtil.convertByteArray(plainText, encoding);
				if(bPlain != null && bPlain.length > 0){
					PniccJNI pniccJni = new PniccJNI();
					byte[] bHmac = pniccJni.GenHMAC2(digest, bPlain, secretKey);
					if(bHmac != null && bHmac.length > 0){
						rtnData = Hex.encode(bHmac);
					}else{
						throw new AgentException("HMAC data vlaue is null");
					}
				}else{
					throw new AgentException("String to byte[] convert error : " + encoding);
				}
			}else{
				throw new AgentException("Agent Property load error");
			}
		}else{
			throw new AgentException("Parameter value is null");
		}
		
		return rtnData;
	}
	
	/**
	 * @return Parameter값인 String형식을 Agent 설정의 Encoding값과 알고리즘을 사용하여
	 * hmac값을 만들고 parameter에 받은 hmac값과 비교하여 false나 true를 return한다.
	 */
	public boolean verifyHmac(String plainText, String hmacToHex, byte[] secretKey){
		boolean rtnFlag = false;
		if(plainText == null || "".equals(plainText) || hmacToHex == null || "".equals(hmacToHex) || 
				secretKey == null || secretKey.length <= 0){
			throw new AgentException("Parameter value is null");
		}
		
		// Delegates to the byte-array overload of genHmacToHex, which checks the same parameters
		// again.
		String temp = StrUtil.NVL(this.genHmacToHex(plainText, secretKey));
		if(MessageDigest.isEqual(temp.getBytes(), hmacToHex.getBytes())){
			rtnFlag = true;
		}
		
		return rtnFlag;
	}
	
}
