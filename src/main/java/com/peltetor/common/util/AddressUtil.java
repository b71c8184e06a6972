/*
 * Builds addresses from a servlet request: a base URL whose scheme comes from the Y/N flag rather
 * than the request itself, and the client IP, which prefers the first X-Forwarded-For entry over
 * the socket's remote address.
 */
package com.peltetor.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 주소 Util
 */
public class AddressUtil {

	/**
	 * 요청의 기본 URL (scheme://host[:port]/context)
	 */
	public static String getBaseUrl(HttpServletRequest request, String ssl_yn) {
		String scheme = "Y".equals(ssl_yn) ? "https" : "http";
		int port = request.getServerPort();
		boolean defaultPort = ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
		return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + request.getContextPath();
	}

	/**
	 * 사용자 IP (프록시 경유시 X-Forwarded-For 첫번째 값)
	 */
	public static String getClientIp(HttpServletRequest request) {
		String ip = StrUtil.NVL(request.getHeader("X-Forwarded-For"));
		if (!"".equals(ip)) {
			return ip.split(",")[0].trim();
		}
		return StrUtil.NVL(request.getRemoteAddr());
	}
}
