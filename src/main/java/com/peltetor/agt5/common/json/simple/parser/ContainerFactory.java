package com.peltetor.agt5.common.json.simple.parser;

import java.util.List;
import java.util.Map;

public interface ContainerFactory
{
	/**
	 * 
	 * @return A Map to store JSON object.
	 */
	Map createObjectContainer();
	
	/**
	 * 
	 * @return A List to store JSON array.
	 */
	List creatArrayContainer();
}
