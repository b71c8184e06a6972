/*
 * Routes both GET and POST requests to one public method chosen by the pname parameter, defaulting
 * to spLogin when it is absent or empty. The name must match an entry in MethodNames. The method
 * is then looked up by reflection on the runtime class, so subclasses such as AppService supply
 * the handlers. Names not on the list are ignored without an error.
 */
package com.peltetor.app;

import com.peltetor.common.util.StrUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class ServiceServlet
 */
public class ServiceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	
	/* pname 파라미터로 호출 가능한 메소드 목록 */
	private static String[] MethodNames = {
		"spLogin",
        "spLoginData",
    	"spLogout",
    	"spLogoutData",
    	"authInit",
    	"authCheck",
    	"spMntrng",
        "spLoginBeforeSelfPage",
        "spLoginAfterSelfPage"
	};
	
	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doController(request, response);
	}
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doController(request, response);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void doController(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Method - action
		String methodName = StrUtil.NVL(request.getParameter("pname"));
		if ("".equals(methodName)) {
			//기본메소드 하나는 설정
			methodName = "spLogin";
		}
		//허용된 메소드인지 확인
		boolean bName = false;
		// Only an exact, case-sensitive match against MethodNames marks the name as allowed; a new
		// handler in a subclass needs an entry there too.
		if (MethodNames != null) {
			for (int j = 0; j < MethodNames.length; j++) {
				if (methodName.equals(MethodNames[j])) {
					bName = true;
					break;
				}
			}
		}
		try {
			if (bName) {
				Method m = getMethod(methodName);
				Object[] args = { request, response };
				if (m != null) {
					// The handler runs on this servlet instance with the request and response as
					// its two arguments.
					m.invoke(this, args);
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			// An exception thrown inside the handler is rethrown as a ServletException with its
			// cause, while lookup and access failures are only printed.
			throw new ServletException(e.getCause());
		}

	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Method getMethod(String methodName) throws NoSuchMethodException {
		Class thisClass = this.getClass();
		Map methods = new HashMap();
		Method m = null;
		// getMethod finds only public methods, declared or inherited by the runtime class, that
		// take exactly these two parameter types.
		final Class[] paramTypes = { HttpServletRequest.class, HttpServletResponse.class };
		synchronized (methods) {
			m = (Method) methods.get(methodName);
			if (m == null) {
				m = thisClass.getMethod(methodName, paramTypes);
				methods.put(methodName, m);
			}
		}
		return m;
	}
	
}
