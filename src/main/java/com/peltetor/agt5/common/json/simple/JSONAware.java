package com.peltetor.agt5.common.json.simple;

public interface JSONAware {
	/**
	 * @return JSON text
	 */
	String toJSONString();
}
