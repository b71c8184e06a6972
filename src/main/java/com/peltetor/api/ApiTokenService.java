/*
 * Asks the server's /token/create endpoint for a token and stores the response body in pni_token,
 * which getPni_token returns. The two overloads build different JSON bodies: one from user ID and
 * local IP, the other adding the user name and user data. Both require every argument to be
 * non-null and non-empty or they return EA0002, and both return an empty string on success.
 */
package com.peltetor.api;

import org.json.simple.JSONValue;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;

import java.util.HashMap;
import java.util.Map;

/* 토큰 생성 */
public class ApiTokenService {
	
	/**
	 * Shared by both overloads; a successful call overwrites the token from any earlier call,
	 * while a failed call leaves it unchanged.
	 */
	private String pni_token;
		
	/* 생성된 토큰 값 return */
	public String getPni_token(){
		return pni_token;		
	}	

	/* 사용자 ID와 IP로 토큰 생성 요청 */
	public String createToken(String userId, String localIp){

		String resultCode = "";		
				
		// Validation runs before the request is built, so a missing argument never reaches the
		// server.
		if( userId==null || "".equals(userId) 
				|| localIp==null || "".equals(localIp)){			
			resultCode = "EA0002";		
		} else {
			
			Map<String,Object> resultMap = new HashMap<String, Object>();
			
			resultMap.put("user_id", userId); 
			resultMap.put("local_ip", localIp);

			String sendData = JSONValue.toJSONString(resultMap);
			
			if(sendData==null || "".equals(sendData)){		
				resultCode = "EA0006";
			} else {

				AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

				if(agentBean != null){	            	
					String apiUrl = agentBean.getServer_api_url();            
					String requestURL =  apiUrl+ "/token/create";
					RequestServer reqServer = new RequestServer();
					resultCode = reqServer.execute(sendData,requestURL);

					if("".equals(resultCode)){
						pni_token = reqServer.getResponseData();	            		
					} 

				}else {
					resultCode = "EA0001";
				}
			}

		}
		return resultCode;
	}	
	
	/* 사용자 ID, 이름, 데이터, IP로 토큰 생성 요청 */
	public String createToken(String userId, String userNm, String userData, String localIp){

		String resultCode = "";		
		
		if( userId==null || "".equals(userId) 
				|| userNm==null || "".equals(userNm)
				|| userData==null || "".equals(userData)
				|| localIp==null || "".equals(localIp)){			
			resultCode = "EA0002";	
			
		} else {
			
			// The keys user_id, user_nm, user_data and local_ip become the JSON object sent as the
			// payload; HashMap gives no fixed key order.
			Map<String,Object> resultMap = new HashMap<String, Object>();			
			
			resultMap.put("user_id", userId); 
			resultMap.put("user_nm", userNm);
			resultMap.put("user_data", userData);
			resultMap.put("local_ip", localIp);

			String sendData = JSONValue.toJSONString(resultMap);

			if(sendData==null || "".equals(sendData)){		
				resultCode = "EA0006";
			} else {

				AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

				if(agentBean != null){	            	
					String apiUrl = agentBean.getServer_api_url();            
					String requestURL =  apiUrl+ "/token/create";
					RequestServer reqServer = new RequestServer();
					resultCode = reqServer.execute(sendData,requestURL);

					if("".equals(resultCode)){
						pni_token = reqServer.getResponseData();	            		
					} 

				}else {
					resultCode = "EA0001";
				}
			}
			
		}
		return resultCode;
	}
}
