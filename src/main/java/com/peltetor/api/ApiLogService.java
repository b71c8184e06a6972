/*
 * Reports agent start, agent stop and user logout events to the server's /log endpoints, each
 * method returning a result code where an empty string means success. startLog can run a self test
 * and forward its result map with an agentStart flag added, stopLog sends a fixed agentStop flag,
 * and logoutLog posts the bare user ID. Unlike the other API services, no response body is stored.
 */
package com.peltetor.api;

import org.json.simple.JSONValue;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;
import com.peltetor.sso.agt.pt.SelfTestAgent;

import java.util.HashMap;
import java.util.Map;

/*로그 통계 */
public class ApiLogService {
	
	/* 로그 */
	/* 시작 로그 */
	public String startLog(boolean testFlag){

		String resultCode = "";	
		
		SelfTestAgent sta;
		Map<String,Object> resultMap = null;
		
		if(testFlag){			
			sta = new SelfTestAgent();
			// Copying the self-test results into a new HashMap lets agentStart be added to them.
			resultMap = new HashMap<String, Object>(sta.execute());
			if(resultMap != null){
				resultMap.put("agentStart", "Y");
			} else {
				resultMap = new HashMap<String, Object>();
				resultMap.put("agentStart", "Y");
				resultMap.put("intgrtyAgentConfig", "N");
				resultMap.put("intgrtyAgentModule", "N");
				resultMap.put("intgrtyPassniCrypto", "N");
				resultMap.put("cryptoTest", "N");
			}
			
		} else {
			// Without a self test, only the flag is reported, giving the JSON {"agentStart":"N"}.
			resultMap = new HashMap<String, Object>();
			resultMap.put("agentStart", "N");
		}
		
		String sendData = JSONValue.toJSONString(resultMap);

		if(sendData==null || "".equals(sendData)){		
			resultCode = "EA0006";
		} else {

			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

			if(agentBean != null){	            	
				String apiUrl = agentBean.getServer_api_url();            
				String requestURL =  apiUrl+ "/log/start";
				RequestServer reqServer = new RequestServer();
				// The response body is not read; only the result code is returned.
				resultCode = reqServer.execute(sendData,requestURL);

			}else {
				resultCode = "EA0001";
			}
		}
		
		return resultCode;
	}

	/* 정지 로그 */
	public String stopLog(){
		
		String resultCode = "";		
				
		Map<String,Object> resultMap = new HashMap<String, Object>();

		resultMap.put("agentStop", "Y");				

		String sendData = JSONValue.toJSONString(resultMap);


		if(sendData==null || "".equals(sendData)){		
			resultCode = "EA0006";
		} else {

			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

			if(agentBean != null){	            	
				String apiUrl = agentBean.getServer_api_url();            
				String requestURL =  apiUrl+ "/log/stop";
				RequestServer reqServer = new RequestServer();
				resultCode = reqServer.execute(sendData,requestURL);

			}else {
				resultCode = "EA0001";
			}
		}
		return resultCode;
	}
	
	/* 로그아웃*/
	public String logoutLog(String userId){
		
		String resultCode = "";		
		
		// A null or empty user ID returns EA0002 before any request is made; the ID itself, not
		// JSON, is the request payload.
		if( userId==null || "".equals(userId)){			
			resultCode = "EA0002";		
		} else {
			
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

			if(agentBean != null){	            	
				String apiUrl = agentBean.getServer_api_url();            
				String requestURL =  apiUrl+ "/log/logout";
				RequestServer reqServer = new RequestServer();
				resultCode = reqServer.execute(userId,requestURL);

			}else {
				resultCode = "EA0001";
			}
		}
		return resultCode;
	}
}
