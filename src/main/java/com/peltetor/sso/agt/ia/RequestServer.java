/*
 * Sends one request to the configured server and returns an error code, which is empty on success.
 * The payload is encrypted with CalculateKey and signed with an HMAC of the plaintext. The JSON
 * reply must carry code SS0001 plus data and sign; data is decrypted and its HMAC checked before
 * it is kept. Callers should read getResponseData() only after execute() returns an empty code.
 */
package com.peltetor.sso.agt.ia;

import com.peltetor.common.util.IOConnectUtil;
import com.peltetor.common.util.JsonParse;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * 통신 클래스
 * 
 */
public class RequestServer {

	private final static Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * Set only when a reply decrypts and its HMAC matches, so a failed call leaves the value from
	 * an earlier call in place.
	 */
	private String responseData;

	public String getResponseData() {
		return this.responseData;
	}

	/**
	 * Returns EA0002 for missing arguments, EA0001 without AgentBean, EA0005 without CalculateKey,
	 * EA0006 to EA0009 for reply problems, or the connector's or server's own code.
	 */
	public String execute(String sendData, String requestURL) {
		String errorCode = "";

		// 매개변수 체크
		if (requestURL == null || "".equals(requestURL) || sendData == null || "".equals(sendData)) {
			errorCode = "EA0002";
		} else {
			// 설정값 확인
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if (agentBean != null) {
				// 암호화키 조회
				SecretKey calculateKey = (SecretKey) KeyStorage.getInstance().getKey("com.peltetor.sso.agt.cs.key.CalculateKey");
				if (calculateKey != null) {
					String agt_id = agentBean.getAgent_id();
					// Falls back to UTF-8 when no encoding is set; the same encoding is used to
					// decrypt the reply.
					String encoding = StrUtil.NVL(agentBean.getEncoding(), "UTF-8");

					// 암호화
					CipherBlock cipherBlock = new CipherBlock();
					Digest digest = new Digest();
					String server_param = "agt_id=" + agt_id;
					server_param += "&data=" + cipherBlock.encrypt(sendData, encoding, calculateKey);
					// The sign covers the plaintext sendData, not the encrypted data, so checking
					// it needs the decrypted text.
					server_param += "&sign=" + digest.genHmacToHex(sendData, calculateKey);

					// 서버 URL + 파라미터 설정
					String server_url = agentBean.getServer_url() + requestURL;

					LOGGER.fine("[RequestServer] server_url : " + server_url);
					LOGGER.fine("[RequestServer] server_param : " + server_param);

					IOConnectUtil ioConnect = new IOConnectUtil();
					ioConnect.connectServer(agentBean.getServer_ssl_yn(), server_url, server_param);
					String responseData = ioConnect.getResponseData();
					// A non-empty connector error code is returned as is and the reply body is not
					// parsed.
					if (!"".equals(ioConnect.getErrorCode())) {
						errorCode = ioConnect.getErrorCode();
					} else {
						LOGGER.fine("[RequestServer] responseData : " + responseData);
						HashMap<String, Object> responseMap = JsonParse.parse(responseData);
						if (responseMap == null || responseMap.isEmpty()) {
							errorCode = "EA0006";
						} else {
							String code = StrUtil.NVL(responseMap.get("code"));
							String serData = StrUtil.NVL(responseMap.get("data"));
							String serSign = StrUtil.NVL(responseMap.get("sign"));
							if ("SS0001".equals(code)) {
								if ("".equals(serData) || "".equals(serSign)) {
									errorCode = "EA0007";
								} else {
									// 응답 데이터 복호화
									String resData = cipherBlock.decrypt(serData, encoding, calculateKey);
									if ("".equals(resData)) {
										errorCode = "EA0008";
									} else if (digest.verifyHmac(resData, serSign, calculateKey)) {
										this.responseData = resData;
									} else {
										errorCode = "EA0009";
									}
								}
							} else {
								// Any server code other than SS0001 is passed back unchanged as
								// the error code.
								errorCode = code;
							}
						}
					}
				} else {
					errorCode = "EA0005";
				}
			} else {
				errorCode = "EA0001";
			}
		}

		// Errors are logged only at FINE, so they appear only when the logger level allows it.
		if (!"".equals(errorCode)) {
			LOGGER.fine("[RequestServer] errorCode : " + errorCode);
		}

		return errorCode;
	}

}
