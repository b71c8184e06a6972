package com.peltetor.agt5.api;

import com.peltetor.agt5.module.RequestServer;

import java.util.HashMap;

/**
 * 에이전트 조회를 위한 Service 클래스 입니다. 예시) ApiDataService api = new
 * ApiDataService();
 * 
 * 방식1 (전체 에이전트 데이터) : AGENT_DATA=api.getAgentList() 방식2 (아이디/비밀번호/로그인 정책) :
 * PASSWORD_POLICY=api.getPasswordPolicy() ID_POLICY=api.getIdPolicy()
 * LOGIN_POLICY=api.getLoginPolicy()
 */
public class ApiDataService {

	/**
	 * Overwritten by every call and null until the first one. These getters take no input, so
	 * EA0002 is never set here.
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
	 * 에이전트리스트 조회<br>
	 * 
	 * @return String
	 */
	public String getAgentList() {
		String strAgentList = "";
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		// The class comment describes ALL as the request for the full agent list.
		reqDataMap.put("gubun", "ALL");

		RequestServer requestServer = new RequestServer();
		String errCode = requestServer.execute("/agent/list", reqDataMap);
		// An empty code from execute means success. Only then is the response read and the error
		// code cleared.
		if ("".equals(errCode)) {
			strAgentList = requestServer.getResponseData();
			error_code = "";
		} else {
			error_code = errCode;
		}
		return strAgentList;
	}

	/**
	 * ID 정책 정보 조회 <br>
	 * ID 정책 정보를 확인하기 위해 사용한다.
	 * 
	 * @return String
	 */
	public String getIdPolicy() {
		String idPolicy = "";
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		// The three policy getters share /policy/info and differ only in the policy_ty value:
		// "id", "password" or "login".
		reqDataMap.put("policy_ty", "id");

		RequestServer requestServer = new RequestServer();
		String errCode = requestServer.execute("/policy/info", reqDataMap);
		if ("".equals(errCode)) {
			idPolicy = requestServer.getResponseData();
			error_code = "";
		} else {
			error_code = errCode;
		}
		return idPolicy;
	}

	/**
	 * 비밀번호 정책 정보 조회 <br>
	 * 비밀번호 정책 정보를 확인하기 위해 사용한다.
	 * 
	 * @return String
	 */
	public String getPasswordPolicy() {
		String passwordPolicy = "";
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		reqDataMap.put("policy_ty", "password");

		RequestServer requestServer = new RequestServer();
		String errCode = requestServer.execute("/policy/info", reqDataMap);
		if ("".equals(errCode)) {
			passwordPolicy = requestServer.getResponseData();
			error_code = "";
		} else {
			error_code = errCode;
		}
		return passwordPolicy;
	}

	/**
	 * Login 정책 정보 조회 <br>
	 * Login 정책 정보를 확인하기 위해 사용한다.
	 * 
	 * @return String
	 */
	public String getLoginPolicy() {
		String loginPolicy = "";
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		reqDataMap.put("policy_ty", "login");

		RequestServer requestServer = new RequestServer();
		String errCode = requestServer.execute("/policy/info", reqDataMap);
		if ("".equals(errCode)) {
			loginPolicy = requestServer.getResponseData();
			error_code = "";
		} else {
			error_code = errCode;
		}
		return loginPolicy;
	}
}
