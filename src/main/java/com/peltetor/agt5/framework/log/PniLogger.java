package com.peltetor.agt5.framework.log;

import com.peltetor.agt5.common.util.DateUtil;
import com.peltetor.agt5.framework.bean.AgentBean;
import com.peltetor.agt5.framework.config.AgentConfig;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PNI 에이전트에서 사용할 로깅 클래스
 * 
 * - Java 로깅 라이브러리인 java.util.logging 사용
 * - Singleton 패턴
 * 
 */
public class PniLogger {

	// 로거 객체 생성
	private final static Logger LOGGER = Logger.getLogger("com.peltetor.agent5");

	// 로그 초기화 성공 여부
	private boolean flag = false;

	// 싱글톤 패턴
	private static class Singleton {
		/**
		 * The holder class delays construction until the first getLogger() call, and JVM class
		 * initialisation makes that creation happen exactly once, thread-safely.
		 */
		private final static PniLogger instance = new PniLogger();
	}

	// 생성자
	private PniLogger() {
		init();
	}

	// 객체 반환
	public static PniLogger getLogger() {
		return Singleton.instance;
	}

	// 로거 초기화
	private void init() {
		flag = false;
		
		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean != null) {
			try {

				// 로그 레벨 설정
				String logger_level = agentBean.getLogger_level();
				// Only "info" and "debug" are recognised, case-insensitively; any other value,
				// including null, enables every level.
				if ("info".equalsIgnoreCase(logger_level)) {
					LOGGER.setLevel(Level.INFO); // INFO 레벨 설정
				} else if ("debug".equalsIgnoreCase(logger_level)) {
					LOGGER.setLevel(Level.FINE); // FINE 레벨 설정
				} else {
					LOGGER.setLevel(Level.ALL);
				}

				// 로그 파일 설정
				String path = agentBean.getLogger_file_path();
				// The name is built once at init, so a running process keeps writing to the same
				// file for its whole lifetime.
				String name = agentBean.getLogger_file_name() + "%u_" + DateUtil.getShortDateString(); // Log File Name - %u는 고유한 정수 할당
				// With no path, no file handler is added but flag still becomes true; output then
				// reaches only handlers inherited from parent loggers.
				if (path != null && !"".equals(path)) {
					File directory = new File(path);
					if (!directory.exists()) {
						directory.mkdirs();
					}

					FileHandler fileHandler = new FileHandler(path + File.separator + name + ".log", true);
					fileHandler.setFormatter(new PniLoggerFormatter());
					LOGGER.addHandler(fileHandler);
				}
				flag = true;
			} catch (SecurityException e) {
				// On failure flag stays false, while the level chosen above remains in effect.
				System.out.println("[PniLogger] " + e.getMessage());
			} catch (IOException e) {
				System.out.println("[PniLogger] " + e.getMessage());
			}
		}
	}

	// 초기화 성공 상태 반환
	public boolean getStatus() {
		return this.flag;
	}

	// INFO 레벨 로그
	public void info(String msg) {
		LOGGER.info(msg);
	}

	// DEBUG 레벨 로그
	public void debug(String msg) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine(msg);
		}
	}

	// SEVERE 레벨 로그
	public void error(String msg) {
		LOGGER.severe(msg);
	}

}
