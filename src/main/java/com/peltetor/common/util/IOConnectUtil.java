/*
 * Posts UTF-8 form data to a URL and keeps the outcome in instance fields, so callers call
 * connectServer and then read getErrorCode and getResponseData. Both fields are reset at the start
 * of each call, and an empty error code means a 200 response body was read. The ssl_yn flag only
 * appears in the log message; the URL's scheme decides the connection type. Because the result
 * lives on the instance, one instance holds the result of one call at a time.
 */
package com.peltetor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

/**
 * SSO 서버 통신 (form 데이터 POST)
 */
public class IOConnectUtil {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	private String errorCode = "";
	private String responseData = "";

	/**
	 * 서버 요청
	 * @param ssl_yn : https 여부(Y), url 이 https 면 HttpsURLConnection 사용
	 * @param url : 요청 URL
	 * @param formData : key=value&key=value
	 */
	public void connectServer(String ssl_yn, String url, String formData) {
		this.errorCode = "";
		this.responseData = "";

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written inside the first try, so a failure to connect or to send gives
			// EA0003, which is kept apart from EA0004 for the response phase.
			OutputStream out = conn.getOutputStream();
			out.write(StrUtil.convertByteArray(StrUtil.NVL(formData), "UTF-8"));
			out.close();
		} catch (IOException e) {
			LOGGER.severe("Server connect error [" + ssl_yn + "] " + url + " : " + e.getMessage());
			this.errorCode = "EA0003"; // connection error
			return;
		}

		try {
			// Any status other than 200, including other 2xx codes, counts as a response error and
			// leaves responseData empty.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LOGGER.severe("Server response error : " + conn.getResponseCode() + " " + url);
				this.errorCode = "EA0004"; // response error
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int read;
			while ((read = in.read(b)) != -1) {
				buffer.write(b, 0, read);
			}
			in.close();
			// Trimming removes surrounding whitespace and newlines before callers compare or parse
			// the text.
			this.responseData = StrUtil.convertString(buffer.toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			LOGGER.severe("Server response error : " + e.getMessage());
			this.errorCode = "EA0004";
		} finally {
			conn.disconnect();
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getResponseData() {
		return responseData;
	}
}
