/*
 * Fetches the agent list from the configured server's /agent/list endpoint and keeps the response
 * body for getList. Call list or listAll first: getList returns null until a request succeeds, and
 * afterwards the last successful response.
 */
package com.peltetor.api;

import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.ia.RequestServer;

/* 에이전트 정보 */
public class ApiAgentService {
	
	private String agentList;
	
	/* 에이전트 확장정보 */
	public String getList(){
		return agentList;
	}
	
	/* 에이전트 전체 정보 요청 */
	public String listAll(){		
		return list("ALL");
	}
	
	/* 에이전트 정보 요청 Key */
	public String list(String key){
		
		// An empty result code means success; any other value is an error code, either from
		// RequestServer or EA0001 when AgentConfig holds no agent bean.
		String resultCode = "";		
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		
		if(agentBean != null){			
			String apiUrl = agentBean.getServer_api_url();            
            String requestURL =  apiUrl+ "/agent/list";
            RequestServer reqServer = new RequestServer();
            
            resultCode = reqServer.execute(key,requestURL);
            
            if("".equals(resultCode)){
            	agentList = reqServer.getResponseData();
            } 
            
		}else {
			resultCode = "EA0001";
		}
		
		return resultCode;
	}
}
