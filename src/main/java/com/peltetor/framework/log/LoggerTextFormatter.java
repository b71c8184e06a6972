/*
 * Turns each java.util.logging record into one text line of bracketed timestamp, level, source
 * class and method (or the logger name), and formatted message, then appends any thrown
 * exception's stack trace.
 */
package com.peltetor.framework.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * 로깅 포멧
 */
public class LoggerTextFormatter extends Formatter {

	private static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * 포맷 형태
	 * @return 로깅 포맷 문자열
	 */
	@Override
	public String format(LogRecord record) {

		StringBuffer buf = new StringBuffer();

		buf.append("[" + calcDate(record.getMillis()) + "]");
		buf.append(" ");
		buf.append(record.getLevel());
		buf.append(" : ");

		// With no source class, the method name is skipped too and only the logger name is
		// printed.
		if (record.getSourceClassName() != null) {

			buf.append(record.getSourceClassName());
			if (record.getSourceMethodName()!= null) {
				buf.append(".");
				buf.append(record.getSourceMethodName());
			}
		} else {
			buf.append(record.getLoggerName());
		}
		buf.append(" - ");
		buf.append(formatMessage(record));
		buf.append(lineSeparator);

		// The stack trace starts after the line separator, on its own lines; any failure while
		// printing it is ignored.
		if (record.getThrown() != null) {
	        try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				record.getThrown().printStackTrace(pw);
				pw.close();
				buf.append(sw.toString());
	        } catch (Exception ex) {
	        }
	    }

		return buf.toString();
	}

    private String calcDate(long millisecs) {

        // Built per call, so concurrent format calls share no formatter.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date resultDate = new Date(millisecs);

        return date_format.format(resultDate);
    }
}
