/*
 * Sends a user ID, password and local IP as one JSON object to the server's /auth/check endpoint
 * and keeps the response body for getResponseData. Result codes are an empty string for success,
 * EA0002 for a null or empty argument, EA0006 if the JSON comes out empty, EA0001 without an agent
 * bean, and otherwise whatever RequestServer.execute returns.
 */
package com.peltetor.api;

import org.json.simple.JSONValue;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;

import java.util.HashMap;
import java.util.Map;

/* 인증 처리*/
public class ApiAuthService {

	/**
	 * Holds the last successful response; a failed call leaves the earlier value in place.
	 */
	private String responseData;

	public String getResponseData(){
		return responseData;
	}
	
	/* 인증 처리 */
	public String executeAuth(String userId, String userPw, String localIp){

		String resultCode = "";		
				
		if( userId==null || "".equals(userId) 
				|| userPw==null || "".equals(userPw)				
				|| localIp==null || "".equals(localIp)){			
			resultCode = "EA0002";		
		} else {
			
			Map<String,Object> resultMap = new HashMap<String, Object>();
			
			resultMap.put("user_id", userId); 
			resultMap.put("user_pwd", userPw);
			resultMap.put("local_ip", localIp);

			String sendData = JSONValue.toJSONString(resultMap);
			
			if(sendData==null || "".equals(sendData)){		
				resultCode = "EA0006";
			} else {

				AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

				if(agentBean != null){	            	
					String apiUrl = agentBean.getServer_api_url();            
					String requestURL =  apiUrl+ "/auth/check";
					RequestServer reqServer = new RequestServer();
					resultCode = reqServer.execute(sendData,requestURL);

					if("".equals(resultCode)){
						responseData = reqServer.getResponseData();	            		
					} 

				}else {
					resultCode = "EA0001";
				}
			}

		}
		return resultCode;
	}
}
