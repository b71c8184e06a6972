package com.peltetor.sso.agt.cs.key;

import java.util.HashMap;
import java.util.logging.Logger;

public class KeyStorage {
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");
	
	/** 
	 * 싱글톤 인스턴스를 반환하는 메소드
	 */
	public static KeyStorage getInstance() {
		// The holder class is initialised by the JVM on first call, so the single instance is
		// created lazily and once.
		return Singleton.instance;
	}
	
	private static class Singleton {
		private static final KeyStorage instance = new KeyStorage();
	}
	
	private HashMap<String, Object> keyMap = null;
	
	/** 
	 * 초기화 메소드
	 */
	private KeyStorage(){
		this.init();
	}
	
	/**
	 * @return KeyStorage 클래스의 keyMap 멤버 변수 초기화
	 */
	private void init(){
		if(keyMap != null){
			keyMap.clear();
			keyMap = null;
		}
		keyMap = new HashMap<String, Object>();
	}
	
	/**
	 * @return Object 특정 Key값을 가져오는 함수
	 * keyName(=key explanation)
	 */
	public Object getKey(String keyName){
		Object key = null;
		if(keyName == null || "".equals(keyName)){
			LOGGER.severe("Parameter value is null");
			return key;
		}
		if(keyMap.containsKey(keyName)){
			key = keyMap.get(keyName);
		}else{
			LOGGER.fine("KeyMap contains not found : " + keyName);
		}
		return key;
	}
	
	/**
	 * @return boolean  key를 추가하거나 업데이트하는 함수
	 * keyName(=key explanation), key(= 해당 Key의 vlaue)
	 */
	public boolean addKey(String keyName, Object key){
		boolean rtnFlag = false;
		if(keyName == null || "".equals(keyName) || key == null){
			LOGGER.severe("Parameter value is null");
			return rtnFlag;
		}
		if(keyMap.containsKey(keyName)){
			keyMap.remove(keyName);
		}
		keyMap.put(keyName, key);
		rtnFlag = true;
		return rtnFlag;
	}
	
	/**
	 * @return boolean  Key의 입력받은 keyName값에 해당하는 Key를 삭제하는 함수
	 */
	public boolean delKey(String keyName){
		boolean rtnFlag = false;
		if(keyName == null || "".equals(keyName)){
			LOGGER.severe("Parameter value is null");
			return rtnFlag;
		}
		if(keyMap.containsKey(keyName)){
			keyMap.remove(keyName);
			rtnFlag = true;
		}
		return rtnFlag;
	}
	
	/**
	 * @return void 모든 Key를 삭제하는 함수
	 */
	public void destroy() throws Exception{
		if(keyMap != null){
			SecretKey masterKey = (SecretKey)getKey("com.peltetor.sso.agt.cs.key.MasterKey");
			if(masterKey != null){
				masterKey.zeroize();
				masterKey = null;
				keyMap.put("com.peltetor.sso.agt.cs.key.MasterKey", null);
			}

			SecretKey calculateKey = (SecretKey)getKey("com.peltetor.sso.agt.cs.key.CalculateKey");
			if(calculateKey != null){
				calculateKey.zeroize();
				calculateKey = null;
				keyMap.put("com.peltetor.sso.agt.cs.key.CalculateKey", null);
			}
			
			keyMap.clear();
			// From here on keyMap is null and the other methods dereference it.
			keyMap = null;
		}
	}

}
