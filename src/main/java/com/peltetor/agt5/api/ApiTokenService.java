package com.peltetor.agt5.api;

import com.peltetor.agt5.module.RequestServer;

import java.util.HashMap;

/**
 * 토큰 생성 기능을 개발하기 위한 Service 클래스 입니다. 예시) ApiTokenService api = new
 * ApiTokenService();
 * 토큰 생성 : TOKEN=api.createToken("아이디", "어플IP", "User-Agent")
 * 사용자 데이터 포함 토큰 생성 : TOKEN=api.createToken("아이디", "닉네임",
 * "사용자정의값", "어플IP", "User-Agent")
 */
public class ApiTokenService {

	/**
	 * Each createToken call overwrites this code, and it is null until the first call. Read it
	 * after each call.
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
	 * 아이디로 서버에 토큰 생성을 요청한다.
	 * 
	 * @param user_id 아이디
	 * @param user_ip 어플IP
	 * @param user_agent User-Agent
	 * @return String
	 */
	public String createToken(String user_id, String user_ip, String user_agent) {
		String token = "";
		// All three inputs must be non-null and non-empty. Otherwise EA0002 is recorded and no
		// request is sent.
		if (user_id != null && !"".equals(user_id) && user_ip != null && !"".equals(user_ip) && user_agent != null
				&& !"".equals(user_agent)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("user_id", user_id);
			reqDataMap.put("user_ip", user_ip);
			reqDataMap.put("user_agent", user_agent);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/token/create", reqDataMap);
			if ("".equals(errCode)) {
				token = requestServer.getResponseData();
				error_code = "";
			} else {
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		// This is "" on any failure, so check getErrorCode before using the token.
		return token;
	}

	/**
	 * 아이디, 닉네임, 사용자 정의값으로 서버에 토큰 생성을 요청한다.
	 * 
	 * @param user_id 아이디
	 * @param user_nm 닉네임
	 * @param user_data 사용자 정의값
	 * @param user_ip 어플IP
	 * @param user_agent User-Agent
	 * @return String
	 */
	public String createToken(String user_id, String user_nm, String user_data, String user_ip, String user_agent) {
		String token = "";
		// All five inputs are required here, so an empty nickname or user value also gives EA0002.
		if (user_id != null && !"".equals(user_id) && user_nm != null && !"".equals(user_nm) && user_data != null
				&& !"".equals(user_data) && user_ip != null && !"".equals(user_ip) && user_agent != null
				&& !"".equals(user_agent)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("user_id", user_id);
			reqDataMap.put("user_nm", user_nm);
			reqDataMap.put("user_data", user_data);
			reqDataMap.put("user_ip", user_ip);
			reqDataMap.put("user_agent", user_agent);

			RequestServer requestServer = new RequestServer();
			// This uses the same path as the three-argument overload. The request differs only by
			// the added user_nm and user_data.
			String errCode = requestServer.execute("/token/create", reqDataMap);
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
}
