/*
 * Turns JSON text into nested Java collections through json-simple, with objects built as
 * LinkedHashMap (which keeps key order) and arrays as LinkedList. parse expects a top-level object
 * and parseList a top-level array. Both return null for null or empty input, and also on a syntax
 * error, which is logged instead of thrown. toString serializes maps, lists and primitive values
 * back to JSON text.
 */
package com.peltetor.common.util;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * JSON util
 */
public class JsonParse {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parse(final String jsonString){
		
		HashMap<String, Object> rtnMap = null;
		
		if(jsonString != null && !"".equals(jsonString)){
			JSONParser parser = new JSONParser();
			// The factory makes the parser build these container types instead of its own
			// JSONObject and JSONArray; a LinkedHashMap is also a HashMap, which the cast below
			// relies on.
			ContainerFactory containerFactory = new ContainerFactory(){
				public List<Object> creatArrayContainer() {
					return new LinkedList<Object>();
				}
		
				public Map<String, Object> createObjectContainer() {
					return new LinkedHashMap<String, Object>();
				}
		  	};
	        try{
	                rtnMap = (HashMap<String, Object>)parser.parse( jsonString, containerFactory);
	        }
	        catch( ParseException e )
	        {
	            LOGGER.severe("JSON parse error : " + e);
	        }
		}
		
		return rtnMap;
	}
	
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> parseList(final String jsonString){
		
		List<HashMap<String, Object>> rtnList = null;
		
		// The same guard and factory as in parse, but here the top-level result is cast to a list
		// whose elements are the maps built for each object.
		if(jsonString != null && !"".equals(jsonString)){
			JSONParser parser = new JSONParser();
			ContainerFactory containerFactory = new ContainerFactory(){
				public List<Object> creatArrayContainer() {
					return new LinkedList<Object>();
				}
		
				public Map<String, Object> createObjectContainer() {
					return new LinkedHashMap<String, Object>();
				}
		  	};
		  	
	        try{
	        	rtnList = (List<HashMap<String, Object>>)parser.parse( jsonString, containerFactory);
	        }
	        catch( ParseException e )
	        {
	            LOGGER.severe("JSON parse error : " + e);
	        }
		}
		
		return rtnList;
	}
	
	public static String toString(Object object){
		return JSONValue.toJSONString(object);
	}
}
