/*
 * Formats dates as strings, giving an empty string when the date or the pattern is null.
 */
package com.peltetor.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 Util
 */
public class DateUtil {

	/**
	 * 오늘 날짜(yyyyMMdd)
	 */
	public static String getShortDateString() {
		return getFormatString(new Date(), "yyyyMMdd");
	}

	/**
	 * 지정 형식의 날짜 문자열
	 */
	public static String getFormatString(Date date, String format) {
		if (date == null || format == null) {
			return "";
		}
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(format).format(date);
	}
}
