/*
 * Makes two server calls for a user. executeUserData posts a token and local IP as JSON to
 * /user/info and keeps the raw response. executeUserLoginCheck forwards a payload built by the
 * caller to /login/check and parses the response into a login flag. The getters read fields set by
 * these calls, so they hold data only after a matching call has returned an empty result code.
 */
package com.peltetor.api;

import org.json.simple.JSONValue;
import com.peltetor.common.util.JsonParse;
import com.peltetor.common.util.StrUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;

import java.util.HashMap;
import java.util.Map;

public class ApiUserService {
	
	private String userData;
	/**
	 * Stays false until executeUserLoginCheck parses a response whose code field is SS0001.
	 */
	private boolean loginFlag;
	private String resultData;
	
	public String getUserData(){
		return userData;
	}
	
	/* 로그인 여부 */
	public boolean isLogin(){
		return loginFlag;
	}
	
	/* 로그인 여부에 맞는 정보 */
	public String getResultData(){
		return resultData;
	}
		
	public String executeUserData(String token, String localIp){

		String resultCode = "";		
		
		if( token==null || "".equals(token) 
				|| localIp==null || "".equals(localIp)){			
			resultCode = "EA0002";		
		} else {
			
			Map<String,Object> resultMap = new HashMap<String, Object>();
			
			resultMap.put("pni_token", token); 			
			resultMap.put("local_ip", localIp);

			String sendData = JSONValue.toJSONString(resultMap);
			
			if(sendData==null || "".equals(sendData)){		
				resultCode = "EA0006";
			} else {

				AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

				if(agentBean != null){	            	
					String apiUrl = agentBean.getServer_api_url();            
					String requestURL =  apiUrl+ "/user/info";
					RequestServer reqServer = new RequestServer();
					resultCode = reqServer.execute(sendData,requestURL);

					if("".equals(resultCode)){
						userData = reqServer.getResponseData();	            		
					} 

				}else {
					resultCode = "EA0001";
				}
			}

		}
		return resultCode;
	}
	
	public String executeUserLoginCheck(String sendData){
		
		String resultCode = "";		
		
		if( sendData==null || "".equals(sendData) ){			
			resultCode = "EA0002";
			
		} else {			
			AgentBean agentBean = AgentConfig.getInstance().getAgentBean();

			if(agentBean != null){	            	
				String apiUrl = agentBean.getServer_api_url();            
				String requestURL =  apiUrl+ "/login/check";
				RequestServer reqServer = new RequestServer();
				resultCode = reqServer.execute(sendData,requestURL);

				if("".equals(resultCode)){
						
					// A response that parses to null or to an empty map is reported as EA0007, and
					// loginFlag and resultData keep their earlier values.
					Map<String,Object> resultMap = JsonParse.parse(reqServer.getResponseData()); 
					
					if(resultMap == null || resultMap.isEmpty()){
						
						resultCode = "EA0007";
							
					} else {
						
						// Any code other than SS0001 sets loginFlag to false and copies the data
						// field into resultData; on success, resultData keeps whatever it held
						// before.
						if("SS0001".equals(StrUtil.NVL(resultMap.get("code")))){
							loginFlag = true;
						} else {
							loginFlag = false;
							resultData = StrUtil.NVL(resultMap.get("data"));
						}
					}
				} 

			}else {
				resultCode = "EA0001";
			}
		}
		
		return resultCode;
	}
}
