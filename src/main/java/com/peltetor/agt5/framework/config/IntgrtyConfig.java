/*
 * Reads spconfig/intgrty5-config.xml from the classpath once, on the first getInstance call, and
 * keeps its pni.config and pni.jar values in an IntgrtyBean.
 */
package com.peltetor.agt5.framework.config;

import com.peltetor.agt5.common.util.StrUtil;
import com.peltetor.agt5.framework.bean.IntgrtyBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class IntgrtyConfig {

	private static class Singleton {
		private static final IntgrtyConfig instance = new IntgrtyConfig();
	}

	private IntgrtyBean intgrtyBean = null;
	private boolean flag = false;

	private IntgrtyConfig() {
		init();
	}

	public static IntgrtyConfig getInstance() {
		return Singleton.instance;
	}

	private void init() {
		flag = false;
		
		if (intgrtyBean != null) {
			intgrtyBean = null;
		} 
		intgrtyBean = new IntgrtyBean();
		
		InputStream inputStream = null;
		
		try {
			String configName = "spconfig/intgrty5-config.xml";
			inputStream = getClass().getClassLoader().getResourceAsStream(configName);
			
			// Unlike AgentConfig, a missing or unreadable resource keeps the empty bean instead of
			// null. Callers must use getStatus to tell whether the values were loaded.
			if(inputStream != null) {
				Properties properties = new Properties();
				properties.loadFromXML(inputStream);
		 		
		 		String pni_config = StrUtil.NVL(properties.getProperty("pni.config")); 				 		
		 		String pni_jar = StrUtil.NVL(properties.getProperty("pni.jar"));
		 		
		 		intgrtyBean.setPni_config(pni_config);
		 		intgrtyBean.setPni_jar(pni_jar);
		 		
		 		flag = true;
			}
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public IntgrtyBean getIntgrtyBean() {
		return intgrtyBean;
	}
	
	public boolean getStatus() {
		return flag;
	}
	
	/**
	 * Afterwards getIntgrtyBean returns null, and the file is never read again.
	 */
	public void destroy() throws Exception {
		if (intgrtyBean != null) {
			intgrtyBean = null;
		}
	}
}
