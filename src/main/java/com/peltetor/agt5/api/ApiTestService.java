package com.peltetor.agt5.api;

import org.json.simple.JSONValue;
import com.peltetor.agt5.common.util.JsonUtil;
import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.log.PniLogger;
import com.peltetor.agt5.module.pt.SelfTestAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 에이전트 기능 테스트를 위한 Service 클래스 입니다. 예시) ApiTestService api = new
 * ApiTestService();
 * 
 * 에이전트 테스트 결과 : AGENT_TEST_RESULT=api.agentTest(request)
 */
public class ApiTestService {

	private static final PniLogger LOGGER = PniLogger.getLogger();

	/**
	 * 에이전트 테스트<br>
	 * 요청 본문의 ser_r, ser_e, ser_s 값으로 에이전트 테스트를 수행하고 결과를 JSON 문자열로 반환한다.<br>
	 * 필수값(ser_r, ser_e, ser_s)<br>
	 * 
	 * @param request 요청 정보
	 * @return String
	 */
	public String agentTest(HttpServletRequest request) {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		HashMap<String, Object> bodyMap = this.getBodyMap(request);
		// A null map means the body could not be read (IOException or no input stream) or could
		// not be parsed, and it yields AE001.
		if (bodyMap != null) {
			String ser_r = StrUtil.NVL(bodyMap.get("ser_r"));
			String ser_e = StrUtil.NVL(bodyMap.get("ser_e"));
			String ser_s = StrUtil.NVL(bodyMap.get("ser_s"));

			LOGGER.debug("ser_r : " + ser_r);
			LOGGER.debug("ser_e : " + ser_e);
			LOGGER.debug("ser_s : " + ser_s);

			// All three values must be non-empty. If any is empty, the self test is skipped and
			// AE002 is returned.
			if (!"".equals(ser_r) && !"".equals(ser_e) && !"".equals(ser_s)) {
				SelfTestAgent selfTestAgent = new SelfTestAgent();
				HashMap<String, Boolean> testMap = selfTestAgent.execute(ser_r, ser_e, ser_s);
				reqMap.put("code", "AS001"); // 정상처리
				reqMap.put("data", testMap); // 테스트결과
			} else {
				reqMap.put("code", "AE002"); // 필수값 누락
			}
		} else {
			reqMap.put("code", "AE001"); // 요청 본문 읽기/파싱 실패
		}
		// The reply always has "code". "data" holds the test map only when the code is AS001.
		return JSONValue.toJSONString(reqMap);
	}

	/**
	 * 요청 본문의 JSON 정보를 Map 객체로 리턴한다.
	 * 
	 * @param request 요청 정보
	 * @return Map
	 */
	private HashMap<String, Object> getBodyMap(HttpServletRequest request) {
		HashMap<String, Object> bodyMap = null;
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = request.getInputStream();
			if (inputStream != null) {
				// readLine drops line breaks, so "{\n\"ser_r\":1\n}" is joined as "{\"ser_r\":1}".
				// That is harmless for JSON token separation.
				StringBuffer jsonStr = new StringBuffer();
				// InputStreamReader without a charset decodes with the platform default, not the
				// request's declared encoding.
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String line = "";
				while ((line = bufferedReader.readLine()) != null) {
					jsonStr.append(line);
				}
				bodyMap = JsonUtil.parse(jsonStr.toString());
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
		} finally {
			// Closing the reader also closes the request input stream, so the body cannot be read
			// again afterwards.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					LOGGER.error(e.getMessage());
				}
			}
		}
		return bodyMap;
	}
}
