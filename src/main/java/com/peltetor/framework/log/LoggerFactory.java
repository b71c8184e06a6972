package com.peltetor.framework.log;

import com.peltetor.common.util.DateUtil;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 에이전트 Logger 생성용 Factory
 */
public class LoggerFactory {

	public static final String LogName = "com.peltetor.agent";

	private boolean flag = false;

	public LoggerFactory() {
		this.init();
	}

	/**
	 * Holder class: the instance, and so init(), is created on the first getInstance() call, and
	 * JVM class initialization runs it only once.
	 */
	private static class Singleton {

		private final static LoggerFactory instance = new LoggerFactory();

	}

	public static LoggerFactory getInstance() {
		return Singleton.instance;
	}

	/**
	 * Logger 설정 초기화
	 */
	public void init() {

		// Reset first so that a failed re-run reports false through getStatus(). A null agent bean
		// also leaves it false.
		this.flag = false;

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean != null) {

			// 로그 생성 객체
			Logger sysLogger = Logger.getLogger(LogName);

			// The file name is fixed at init time. For example, name "agent" gives
			// agent0_<date>.log, where %u is FileHandler's unique number. With a count above 1,
			// generations .0, .1 and so on are appended.
			try {

				// 생성 디렉토리
				String logCreateDir = agentBean.getLogger_file_path()
						+ File.separator;
				// 로그 파일명
				String logFileName = agentBean.getLogger_file_name() + "%u_"
						+ DateUtil.getShortDateString();
				// 로그 파일크기
				int logLimit = agentBean.getLogger_file_limit();
				// 로테션 파일 개수
				int logCount = agentBean.getLogger_file_count();

				// Logger Level 설정
				sysLogger.setLevel(Level.ALL);

				// Logger 파일 핸들러 생성(@Param1:로그저장파일명, @Param2:파일크기, @Param3:로테이션개수,
				// @Param4:기존사용중인 로그파일에 이어서 기록)
				FileHandler fileHandler = new FileHandler(logCreateDir
						+ logFileName + ".log", logLimit, logCount, true);

				// 로그 포맷 지정
				fileHandler.setFormatter(new LoggerTextFormatter());
				// Each successful call adds one more handler to the same named logger. Earlier
				// handlers stay attached.
				sysLogger.addHandler(fileHandler);

				this.flag = true;
			} catch (SecurityException e) {
				// Printed to standard output because the file logger is not available yet.
				System.out.println("[LoggerFactory] " + e.getMessage());
			} catch (IOException e) {
				System.out.println("[LoggerFactory] " + e.getMessage());
			}
		}
	}

	/**
	 * Logger 생성 성공 여부 <br>
	 * true : 생성성공 <br>
	 * false : 생성실패
	 * 
	 * @return
	 */
	public boolean getStatus() {
		return this.flag;
	}
}
