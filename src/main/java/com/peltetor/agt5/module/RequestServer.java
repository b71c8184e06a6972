package com.peltetor.agt5.module;

import com.peltetor.agt5.common.exception.AgentException;
import com.peltetor.agt5.common.util.Base64;
import com.peltetor.agt5.common.util.ConnectUtil;
import com.peltetor.agt5.common.util.JsonUtil;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;
import com.peltetor.agt5.framework.log.PniLogger;
import com.peltetor.agt5.module.cs.CipherBlock;
import com.peltetor.agt5.module.cs.Digest;
import com.peltetor.agt5.module.cs.key.type.SecretKey;
import com.peltetor.agt5.module.key.KeyManager;

import java.util.HashMap;

/**
 * 통신 클래스
 * 
 */
public class RequestServer {

	private final static PniLogger LOGGER = PniLogger.getLogger();

	private String responseData;

	public String getResponseData() {
		return this.responseData;
	}

	public String execute(String serverUrl, HashMap<String, String> reqDataMap) {
		String errorCode = "";

		// 매개변수 체크
		if (serverUrl == null || "".equals(serverUrl) || reqDataMap == null || reqDataMap.isEmpty()) {
			errorCode = "EA0002";
		} else {
			// 설정값 확인
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if (agentBean != null) {
				// 암호화키 조회
				KeyManager keyManager = new KeyManager();
				SecretKey calculateKey = keyManager.getCalculateKey();
				if (calculateKey != null) {
					String reqData = JsonUtil.toString(reqDataMap);
					String agt_id = agentBean.getAgent_id();
					String encoding = StrUtil.NVL(agentBean.getEncoding(), "UTF-8");

					// 암호화
					CipherBlock cipherBlock = new CipherBlock();
					Digest digest = new Digest();
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("agt_id", agt_id);
					paramMap.put("data", cipherBlock.encrypt(reqData, encoding, calculateKey));
					paramMap.put("sign", digest.genHmacToHex(reqData, calculateKey));

					// 서버 URL + 파라미터 설정
					String server_url = agentBean.getServer_api_url() + serverUrl;
					String server_param = JsonUtil.toString(paramMap);

					LOGGER.debug("[RequestServer] server_url : " + server_url);
					LOGGER.debug("[RequestServer] server_param : " + server_param);

					ConnectUtil connectUtil = new ConnectUtil();
					String responseData = connectUtil.connect(server_url, server_param);
					if (responseData == null || "".equals(responseData)) {
						errorCode = connectUtil.getErrorCode();
					} else {
						LOGGER.debug("[RequestServer] responseData : " + responseData);
						HashMap<String, Object> responseMap = JsonUtil.parse(responseData);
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
									try {
										// 응답 데이터 복호화
										String resData = cipherBlock.decrypt(serData, encoding, calculateKey);
										if (digest.verifyHmac(resData, serSign, calculateKey)) {
											this.responseData = resData;
										} else {
											errorCode = "EA0009";
										}
									} catch (AgentException e) {
										errorCode = "EA0008";
									}
								}
							} else {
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

		if (!"".equals(errorCode)) {
			LOGGER.debug("[RequestServer] errorCode : " + errorCode);
		}

		return errorCode;
	}

	public String executeLog(String serverUrl, HashMap<String, String> reqDataMap) {
		String errorCode = "";

		// 매개변수 체크
		if (serverUrl == null || "".equals(serverUrl) || reqDataMap == null || reqDataMap.isEmpty()) {
			errorCode = "EA0002";
		} else {
			// 설정값 확인
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
			if (agentBean != null) {

				String reqData = JsonUtil.toString(reqDataMap);
				String agt_id = agentBean.getAgent_id();

				// 파라미터 설정
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("agt_id", agt_id);
				paramMap.put("data", Base64.encode(reqData));

				// 서버 URL + 파라미터 설정
				String server_url = agentBean.getServer_api_url() + serverUrl;
				String server_param = JsonUtil.toString(paramMap);

				LOGGER.debug("[RequestServer] server_url : " + server_url);
				LOGGER.debug("[RequestServer] server_param : " + server_param);

				ConnectUtil connectUtil = new ConnectUtil();
				String responseData = connectUtil.connect(server_url, server_param);
				if (responseData == null || "".equals(responseData)) {
					errorCode = connectUtil.getErrorCode();
				} else {
					LOGGER.debug("[RequestServer] responseData : " + responseData);
					HashMap<String, Object> responseMap = JsonUtil.parse(responseData);
					if (responseMap == null || responseMap.isEmpty()) {
						errorCode = "EA0006";
					} else {
						String code = StrUtil.NVL(responseMap.get("code"));
						if (!"SS0001".equals(code)) {
							errorCode = code;
						}
					}
				}
			} else {
				errorCode = "EA0001";
			}
		}

		if (!"".equals(errorCode)) {
			LOGGER.debug("[RequestServer] errorCode : " + errorCode);
		}

		return errorCode;
	}

}
