package com.peltetor.agt5.api;

import com.peltetor.agt5.module.RequestServer;

import java.util.HashMap;

/**
 * 인증 관련 기능을 개발하기 위한 Service 클래스 입니다. 예시) ApiAuthService api = new
 * ApiAuthService();
 * 
 * 사용자 인증 결과 : USER_AUTH_RESULT=api.auth("아이디", "비밀번호")
 */
public class ApiAuthService {

	/**
	 * Overwritten by every auth call and null until the first one. Check it after each call.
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
	 * 사용자 인증<br>
	 * 아이디와 비밀번호로 서버에 사용자 인증을 요청한다.
	 * 
	 * @param user_id 아이디
	 * @param user_pwd 비밀번호
	 * @return String
	 */
	public String auth(String user_id, String user_pwd) {
		String result = "";
		// Both id and password must be non-empty. Otherwise EA0002 is recorded and no request is
		// sent.
		if (user_id != null && !"".equals(user_id) && user_pwd != null && !"".equals(user_pwd)) {
			HashMap<String, String> reqDataMap = new HashMap<String, String>();
			reqDataMap.put("user_id", user_id);
			reqDataMap.put("user_pwd", user_pwd);

			RequestServer requestServer = new RequestServer();
			String errCode = requestServer.execute("/user/auth", reqDataMap);
			if ("".equals(errCode)) {
				result = requestServer.getResponseData();
				error_code = "";
			} else {
				error_code = errCode;
			}
		} else {
			error_code = "EA0002";
		}
		// This is "" both on failure and on an empty server reply, so check getErrorCode.
		return result;
	}
}
