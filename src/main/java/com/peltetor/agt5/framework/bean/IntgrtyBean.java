/*
 * Plain holder of two string properties, pni_config and pni_jar, read and written through getters
 * and setters with no validation.
 */
package com.peltetor.agt5.framework.bean;

/** 
 * 무결성체크 속성필드 
 */
public class IntgrtyBean {
	
	private String pni_config;
	private String pni_jar;
	
	public String getPni_config() {
		return pni_config;
	}
	public void setPni_config(String pni_config) {
		this.pni_config = pni_config;
	}
	public String getPni_jar() {
		return pni_jar;
	}
	public void setPni_jar(String pni_jar) {
		this.pni_jar = pni_jar;
	}
	
}
