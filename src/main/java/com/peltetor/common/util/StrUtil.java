package com.peltetor.common.util;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/**
 * 문자열 Util
 */
public class StrUtil {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	/**
	 * null 이면 "" 반환
	 */
	public static String NVL(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * null 또는 "" 이면 기본값 반환
	 */
	public static String NVL(Object obj, String defaultValue) {
		String value = NVL(obj);
		return "".equals(value) ? defaultValue : value;
	}

	/**
	 * 숫자 변환, 실패시 기본값 반환
	 */
	public static int NVLtint(String value, int defaultValue) {
		try {
			return Integer.parseInt(NVL(value).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 문자열을 byte array 로 변환, 실패시 null
	 */
	public static byte[] convertByteArray(String data, String encoding) {
		if (data == null) {
			return null;
		}
		try {
			return data.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			LOGGER.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * byte array 를 문자열로 변환, 실패시 ""
	 */
	public static String convertString(byte[] data, String encoding) {
		if (data == null) {
			return "";
		}
		try {
			return new String(data, encoding);
		} catch (UnsupportedEncodingException e) {
			LOGGER.severe(e.getMessage());
		}
		return "";
	}

	/**
	 * 첫번째 '-' 이후 삭제 (예: 5.10.0-21-amd64 -> 5.10.0)
	 */
	public static String delAfterFirstHyphen(String value) {
		String retVal = NVL(value);
		int idx = retVal.indexOf('-');
		return idx < 0 ? retVal : retVal.substring(0, idx);
	}
}
