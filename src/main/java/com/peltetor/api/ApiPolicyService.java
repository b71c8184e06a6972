/*
 * Requests the ID format, password format and login policies from the same /policy/info endpoint,
 * telling them apart only by the key id, password or login passed as the payload. Each execute
 * method stores its response in its own field only when the result code is empty. So the matching
 * getter returns null until that method has succeeded once, and it keeps the last good value after
 * a later failure.
 */
package com.peltetor.api;

import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;

/* 정책 정보 */
public class ApiPolicyService {
	
	/**
	 * One field per policy type; each is written only by its own execute method.
	 */
	private String idPolicy;
	private String passwordPolicy;
	private String loginPolicy;
	
	public String getIdPolicy(){
		return idPolicy;
	}
	
	public String getPasswordPolicy(){
		return passwordPolicy;
	}
	
	public String getLoginPolicy(){
		return loginPolicy;
	}
	
	/* ID 형식 정책 요청 */
	public String executeIdPolicy(){

		String resultCode = "";	
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		
		if(agentBean != null){			
			String apiUrl = agentBean.getServer_api_url();            
            String requestURL =  apiUrl+ "/policy/info";
            RequestServer reqServer = new RequestServer();
            
            // The literal id selects the policy; the other two methods differ only in this key and
            // in the field they fill.
            resultCode = reqServer.execute("id",requestURL);
            
            if("".equals(resultCode)){
            	idPolicy = reqServer.getResponseData();
            } 
            
		}else {
			resultCode = "EA0001";
		}
		
		return resultCode;
	}
	
	/* 비밀번호 형식 정책 요청 */
	public String executePasswordPolicy(){
		
		String resultCode = "";	
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		
		if(agentBean != null){			
			String apiUrl = agentBean.getServer_api_url();            
            String requestURL =  apiUrl+ "/policy/info";
            RequestServer reqServer = new RequestServer();
            
            resultCode = reqServer.execute("password",requestURL);
            
            if("".equals(resultCode)){
            	passwordPolicy = reqServer.getResponseData();
            } 
            
		}else {
			resultCode = "EA0001";
		}
		
		return resultCode;
	}
	
	/* 로그인 정책 요청 */
	public String executeLoginPolicy(){
		
		String resultCode = "";	
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		
		if(agentBean != null){			
			String apiUrl = agentBean.getServer_api_url();            
            String requestURL =  apiUrl+ "/policy/info";
            RequestServer reqServer = new RequestServer();
            
            resultCode = reqServer.execute("login",requestURL);
            
            if("".equals(resultCode)){
            	loginPolicy = reqServer.getResponseData();
            } 
            
		}else {
			resultCode = "EA0001";
		}
		
		return resultCode;
	}
}
