package com.peltetor.sso.agt.cs;

import com.peltetor.common.util.Hex;
import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.security.MessageDigest;
import java.util.logging.Logger;

/**
 * 해쉬, Mac 관련 암호화모듈 사용
 */
public class Digest {

	/**
	 * Output length follows the configured digest code, except in genHashSHA512, which uses a
	 * fixed one.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * SHA-512 처리
	 * @param data : 생성 대상 byte array 데이터
	 * @return byte[] : 해쉬 생성 데이터
	 */
	public byte[] genHashSHA512(byte[] data) {

		byte[] hashValue = null;
		if (data == null || data.length <= 0) {
			LOGGER.severe("Parameter value is null");
			return hashValue;
		}

		PniccJNI nicc = new PniccJNI();
		// Uses a fixed digest code, independent of the configured agent digest.
		hashValue = nicc.GenHASH((byte) 0x6, data);

		if (hashValue == null || hashValue.length == 0) {
			LOGGER.severe("HASH data vlaue is null");
			return hashValue;
		}

		return hashValue;
	}

	/**
	 * 환경파일 연동 해쉬처리
	 * @param data : 생성 대상 문자열 데이터
	 * @return String : 해쉬 생성 문자열(Hex Type)
	 */
	public String genHashToHex(String data) {

		String retVal = "";
		if (data == null || "".equals(data)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		byte digest = agentBean.getDigest();
		String encoding = agentBean.getEncoding();

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(data, encoding);
		if (param == null || param.length <= 0) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		PniccJNI nicc = new PniccJNI();
		// Uses the configured digest and encoding, so hashes only match when both sides use the
		// same settings.
		byte[] hashValue = nicc.GenHASH(digest, param);

		if (hashValue == null || hashValue.length <= 0) {
			LOGGER.severe("HASH data vlaue is null");
			return retVal;
		}

		retVal = Hex.encode(hashValue);

		return retVal;
	}

	/**
	 * 환경파일 연동 해쉬 검증처리
	 * @param data : 생성 대상 문자열 데이터
	 * @param compare : 비교 문자열(Hex Type)
	 * @return boolean : 비교결과(성공=true)
	 */
	public boolean verifyHash(String data, String compare) {

		boolean retVal = false;
		if (data == null || "".equals(data) || compare == null || "".equals(compare)) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		String retData = StrUtil.NVL(this.genHashToHex(data));

		// This is a plain, case-sensitive string match, so compare must use the same hex letter
		// case Hex.encode produces. genHashToHex returns "" on failure and compare is non-empty,
		// so a failure never matches.
		if (retData.equals(compare)) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * 지정키 기반 환경파일 연동 Mac 처리
	 * @param data : 생성 대상 문자열 데이터
	 * @param secretKey : 키 정보
	 * @return String : Mac 생성 문자열(Hex Type)
	 */
	public String genHmacToHex(String data, SecretKey secretKey) {

		String retVal = "";
		if (data == null || "".equals(data) || secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		byte digest = agentBean.getDigest();
		String encoding = agentBean.getEncoding();

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(data, encoding);
		if (param == null || param.length <= 0) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		// mac 처리
		PniccJNI nicc = new PniccJNI();
		// Uses the key's MAC key, not its cipher key. Passing the same bytes to the byte[]
		// overload gives the same result.
		byte[] macValue = nicc.GenHMAC(digest, param, secretKey.getMacKey());

		if (macValue == null || macValue.length <= 0) {
			LOGGER.severe("HMAC data vlaue is null");
			return retVal;
		}

		retVal = Hex.encode(macValue);

		return retVal;
	}

	/**
	 * 환경파일 연동 mac 검증처리
	 * @param data : 생성 대상 문자열 데이터
	 * @param compare : 비교 문자열(Hex Type)
	 * @param secretKey : 키 정보
	 * @return boolean : 비교결과(성공=true)
	 */
	public boolean verifyHmac(String data, String compare, SecretKey secretKey) {

		boolean retVal = false;
		if (data == null || "".equals(data)
				|| compare == null || "".equals(compare)
				|| secretKey == null) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		String retData = StrUtil.NVL(this.genHmacToHex(data, secretKey));

		// MessageDigest.isEqual takes time independent of where the bytes first differ. A failed
		// MAC yields "", which cannot equal the non-empty compare, and the hex case must also
		// match.
		if (MessageDigest.isEqual(retData.getBytes(), compare.getBytes())) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * 환경파일 연동 mac 처리
	 * @param data : 생성 대상 문자열 데이터
	 * @param macKey : 키 정보
	 * @return String : Mac 생성 문자열
	 */
	public String genHmacToHex(String data, byte[] macKey) {

		String retVal = "";
		// An empty MAC key is rejected before any configuration is read.
		if (data == null || "".equals(data) || macKey == null || macKey.length <= 0) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			LOGGER.severe("Agent Property load error");
			return retVal;
		}

		byte digest = agentBean.getDigest();
		String encoding = agentBean.getEncoding();

		// 데이터 byte Array 변환
		byte[] param = StrUtil.convertByteArray(data, encoding);
		if (param == null || param.length <= 0) {
			LOGGER.severe("String to byte[] convert error : " + encoding);
			return retVal;
		}

		// mac 처리
		PniccJNI nicc = new PniccJNI();
		byte[] macValue = nicc.GenHMAC(digest, param, macKey);

		if (macValue == null || macValue.length <= 0) {
			LOGGER.severe("HMAC data vlaue is null");
			return retVal;
		}

		retVal = Hex.encode(macValue);

		return retVal;
	}

	/**
	 * 환경파일 연동 mac 검증처리
	 * @param data : 생성 대상 문자열 데이터
	 * @param compare : 비교 문자열(Hex Type)
	 * @param macKey : 키 정보
	 * @return boolean : 비교결과(성공=true)
	 */
	public boolean verifyHmac(String data, String compare, byte[] macKey) {

		boolean retVal = false;
		if (data == null || "".equals(data) || compare == null || "".equals(compare) ||
				macKey == null || macKey.length <= 0) {
			LOGGER.severe("Parameter value is null");
			return retVal;
		}

		String retData = StrUtil.NVL(this.genHmacToHex(data, macKey));

		// Same comparison rules as the SecretKey overload.
		if (MessageDigest.isEqual(retData.getBytes(), compare.getBytes())) {
			retVal = true;
		}

		return retVal;
	}
}
