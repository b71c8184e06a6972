package com.peltetor.agt5.common.util;

import com.peltetor.agt5.common.json.simple.JSONValue;
import com.peltetor.agt5.common.json.simple.parser.ContainerFactory;
import com.peltetor.agt5.common.json.simple.parser.JSONParser;
import com.peltetor.agt5.common.json.simple.parser.ParseException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * JSON util
 */
public class JsonUtil {

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> parse(final String jsonString){
		
		HashMap<String, Object> rtnMap = null;
		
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
	                rtnMap = (HashMap<String, Object>)parser.parse( jsonString, containerFactory);
	        }
	        catch( ParseException e )
	        {
	            e.printStackTrace();
	        }
		}
		
		return rtnMap;
	}
	
	@SuppressWarnings("unchecked")
	public static List<HashMap<String, Object>> parseList(final String jsonString){
		
		List<HashMap<String, Object>> rtnList = null;
		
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
	            e.printStackTrace();
	        }
		}
		
		return rtnList;
	}
	
	public static String toString(Object object){
		return JSONValue.toJSONString(object);
	}
}
