/*
 * Provides the servlet actions that ServiceServlet dispatches by the pname request parameter, each
 * handing the request and response to a new manager object. Login and login data go to
 * AppLoginMgt, logout and logout data to AppLogoutMgt, authInit and authCheck to AuthMgt, spMntrng
 * to AppMonitorMgt, and the two self-page actions to AppSelfMgt. Each method here needs the public
 * (HttpServletRequest, HttpServletResponse) signature and an entry in ServiceServlet's allowed
 * name list, or the reflective lookup will not reach it.
 */
package com.peltetor.app;

import com.peltetor.app.mgt.AppLoginMgt;
import com.peltetor.app.mgt.AppLogoutMgt;
import com.peltetor.app.mgt.AppMonitorMgt;
import com.peltetor.app.mgt.AppSelfMgt;
import com.peltetor.app.mgt.AuthMgt;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class AppService
 */
public class AppService extends ServiceServlet {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Also the default action when pname is missing or empty.
	 */
	public void spLogin(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AppLoginMgt().login(request,response);
	}
	
	public void spLoginData(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AppLoginMgt().loginData(request,response);
	}
	
	public void spLogout(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AppLogoutMgt().logout(request,response);
	}
	
	public void spLogoutData(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AppLogoutMgt().logoutData(request,response);
	}
	
	public void authInit(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AuthMgt().init(request,response);
	}
	
	public void authCheck(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AuthMgt().check(request,response);
	}
	
	public void spMntrng(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		new AppMonitorMgt().check(request,response);
	}

    public void spLoginBeforeSelfPage(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        new AppSelfMgt().loginBeforeSelfPage(request,response);
    }

    public void spLoginAfterSelfPage(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        new AppSelfMgt().loginAfterSelfPage(request,response);
    }

}
