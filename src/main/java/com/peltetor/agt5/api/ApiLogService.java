/*
 * Sends agent start, stop and key-exchange events to the server as logs. Each method builds a
 * string map of fields and passes it to a new RequestServer through executeLog under its own path.
 * No method returns a value or keeps state between calls.
 */
package com.peltetor.agt5.api;

import com.peltetor.agt5.common.util.JsonUtil;
import com.peltetor.agt5.module.RequestServer;

import java.util.HashMap;

/**
 * Log 관련 기능을 개발하기 위한 Service 클래스 입니다. 에이전트 로그정보를 서버에 전달한다.
 */
public class ApiLogService {

	/**
	 * When isFlag is true, testMap is serialized to a JSON string under "data". When it is false,
	 * only agentStart=N is sent, so testMap is not read.
	 */
	public void startLog(boolean isFlag, HashMap<String, Boolean> testMap) {
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		if (isFlag) {
			reqDataMap.put("agentStart", "Y");
			reqDataMap.put("data", JsonUtil.toString(testMap));
		} else {
			reqDataMap.put("agentStart", "N");
		}

		RequestServer requestServer = new RequestServer();
		requestServer.executeLog("/log/start", reqDataMap);
	}

	public void stopLog() {
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		reqDataMap.put("agentStop", "Y");

		RequestServer requestServer = new RequestServer();
		requestServer.executeLog("/log/stop", reqDataMap);
	}

	/**
	 * 코드 객체 Exchange 수행 로그
	 * 
	 * @param code 코드객체
	 */
	public void keyExchangeLog(String code) {
		// The code value is put into the map as given, with no null or empty check.
		HashMap<String, String> reqDataMap = new HashMap<String, String>();
		reqDataMap.put("code", code);

		RequestServer requestServer = new RequestServer();
		requestServer.executeLog("/log/key/exchange", reqDataMap);
	}

}
