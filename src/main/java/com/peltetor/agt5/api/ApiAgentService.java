package com.peltetor.agt5.api;

import com.peltetor.agt5.module.RequestServer;

import java.util.HashMap;

/**
 * 토큰 관련 기능을 개발하기 위한 Service 클래스 입니다. 예시) ApiAgentService agent = new
 * ApiAgentService();
 * 
 * 코드 조회 : SSOCODE=agent.getSsoCode(TOKEN, "어플IP", "User-Agent")
 * 토큰 조회 : TOKEN=agent.getToken(SSOCODE, "어플IP", "User-Agent")
 * 유저데이터 조회 : ENCRYPTED_USER_DATA=getUserData(TOKEN, "어플IP", "User-Agent")
 * 로그인 여부 확인 : LOGIN_CHECK=getLoginCheck(TOKEN)
 */
public class ApiAgentService {

	/**
	 * Each call overwrites this code, so read it right after the call it belongs to. It stays null
	 * until the first call.
	 */
	private String error_code;

	/**
	 * 에러코드 조회
	 * 
	 * @return error_code
	 */
	public String getErrorCode() {
		return error_code;
	}

	/**
	 * 코드객체 조회 함수<br>
	 * pni_token으로 서버에 코드 발행을 요청한다.
	 * 
	 * @param pni_token 토큰
	 * @param user_ip 어플IP
	 * @param user_agent User-Agent
	 * @return String
	 */
	public String getSsoCode(String pni_token, String user_ip, String user_agent) {
		String ssoCode = "";
		// All three inputs must be non-null and non-empty. Otherwise no request is sent, EA0002 is
		// recorded and "" is returned.
		if (pni_token != null && !"".equals(pni_token) && user_ip != null && !"".equals(user_ip) && user_agent != null
				&& !"".equals(user_agent)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("pni_token", pni_token);
			reqDataMap.put("user_ip", user_ip);
			reqDataMap.put("user_agent", user_agent);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/code/data", reqDataMap);
			// An empty code from execute counts as success. Only then is the response data read
			// and the stored error code cleared.
			if ("".equals(errCode)) {
				ssoCode = requestServer.getResponseData();
				error_code = "";
			} else {
				// On failure the method still returns "", so only getErrorCode tells a failed call
				// apart from an empty response.
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		return ssoCode;
	}

	/**
	 * 토큰 발급 함수<br>
	 * sso_code로 서버에 토큰을 요청한다.
	 * 
	 * @param sso_code SSO 코드
	 * @param user_ip 어플IP
	 * @param user_agent User-Agent
	 * @return String
	 */
	public String getToken(String sso_code, String user_ip, String user_agent) {
		String token = "";
		if (sso_code != null && !"".equals(sso_code) && user_ip != null && !"".equals(user_ip) && user_agent != null
				&& !"".equals(user_agent)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("sso_code", sso_code);
			reqDataMap.put("user_ip", user_ip);
			reqDataMap.put("user_agent", user_agent);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/token/data", reqDataMap);
			if ("".equals(errCode)) {
				token = requestServer.getResponseData();
				error_code = "";
			} else {
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		return token;
	}

	/**
	 * 유저정보 조회<br>
	 * 해당토큰값의 유저정보를 서버에서 받아 반환한다. (ENCRYPTED_USER_DATA)
	 * 
	 * @param pni_token 토큰
	 * @param user_ip 어플IP
	 * @param user_agent User-Agent
	 * @return String
	 */
	public String getUserData(String pni_token, String user_ip, String user_agent) {
		String userData = "";
		// Same three-field rule as getSsoCode. A missing field gives EA0002 without contacting the
		// server.
		if (pni_token != null && !"".equals(pni_token) && user_ip != null && !"".equals(user_ip) && user_agent != null
				&& !"".equals(user_agent)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("pni_token", pni_token);
			reqDataMap.put("user_ip", user_ip);
			reqDataMap.put("user_agent", user_agent);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/user/data", reqDataMap);
			if ("".equals(errCode)) {
				userData = requestServer.getResponseData();
				error_code = "";
			} else {
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		return userData;
	}

	/**
	 * 로그인 여부 확인 함수<br>
	 * 해당토큰의 로그인 여부 정보를 서버에서 받아 반환한다. (LOGIN_CHECK)
	 * 
	 * @param pni_token 토큰
	 * @return String
	 */
	public String getLoginCheck(String pni_token) {
		String resultData = "";
		// Only the token is required and sent here. IP and User-Agent are not part of this
		// request.
		if (pni_token != null && !"".equals(pni_token)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("pni_token", pni_token);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/login/check", reqDataMap);
			if ("".equals(errCode)) {
				resultData = requestServer.getResponseData();
				error_code = "";
			} else {
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		return resultData;
	}

}
