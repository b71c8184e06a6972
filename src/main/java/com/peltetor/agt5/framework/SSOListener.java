package com.peltetor.agt5.framework;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** 
 * 1. 클래스 개요 : Servlet Container 초기화
 * 2. 클래스 구성 : 
 * 				1) 웹어플리케이션서버(예, tomcat) 구동 시 SSO Agent(PNI) 환경세팅
 */
public class SSOListener implements ServletContextListener{

	/**
	 * The returned instance is not kept; the call is made only for its startup effect.
	 */
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		SSOInitialize.getInstance();
	}
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		SSOInitialize.getInstance().destory();
	}
}
