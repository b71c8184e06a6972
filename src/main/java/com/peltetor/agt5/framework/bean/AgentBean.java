package com.peltetor.agt5.framework.bean;

/** 
 * Agent 클래스 속성필드 
 */
public class AgentBean {
	
	/**
	 * Plain mutable holder for the agent settings. Setters store values as given, with no checks
	 * for null, length or range, so the byte sizes noted below are not enforced here.
	 */
	private String product;					// ECCI 제품군 
	private String application; 			// ECCI 애플리케이션 명
	
														// server 구분값
	private String server_id;				// Server ID (4byte)
	private String server_app_url;			// App URL
	private String server_api_url;      	// API URL
	private String server_public_key;      	// ECCI 서버 공개키 정보 - 최초 에이전트 등록 당시 서버 공개키를 0401 부터 string 으로 설정
	
														// agent 구분값
	private String agent_id;				// Agent ID (8byte) - 앞4byte 제품군 ID, 뒤4byte 사이트식별자
	private String agent_version;			// Agent Version (2byte)
	private String agent_domain;			// Agent Domain
	private String agent_secky;				// Agent 의 공통키값
	private String agent_pni_key;			// Agent 의 E2E 전용 E4카드 공개키값
	/**
	 * The type flag is kept as text, so it holds "0" or "1" as strings rather than numbers.
	 */
	private String agent_pni_type;			// Agent 의 E2E 전용 E4카드 타입(0 - E1, 1 - E4)
	private String agent_pni_version;		// Agent 의 버전
	private String agent_root_path;			// 시스템 설치 루트 경로
		
														//Agent PKI 요소들 (SecKY PNI)
	private String crypto_file_path;		// 인증서 저장 경로
	/**
	 * Primitive fields start at zero until set. An unset algorithm, digest, rsasize or ec_type
	 * cannot be told apart from an explicit zero, and 0 is none of the listed algorithm codes.
	 */
	private byte algorithm;					// ECCI SSO 규격 알고리즘(0x01: SEED, 0x02: AES256, 0x03: RSA, 0x04: ECC)
	private String algorithm_mode;			// ECCI SSO 규격 알고리즘 모드
	private byte digest;					// ECCI SSO 규격 해쉬
	private int rsasize;					// ECCI SSO 규격 RSA 키사이즈
	private int ec_type;					// ECCI SSO 규격 ECCKEY 타입
	/**
	 * Kept as a name string; turning it into a charset and handling an unknown name is left to
	 * callers.
	 */
	private String encoding;                // The unicode encoding string example: MS949, UTF-8
	
														// Agent 로거 설정값들
	private String logger_file_path;		// logger file path
	private String logger_file_name;		// logger file name
	private String logger_level;			// logger level   
	
	
	/**
	 * Accessor names mirror the snake_case fields, e.g. getServer_id for server_id, so any mapping
	 * by property name must use these exact names.
	 */
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public String getServer_app_url() {
		return server_app_url;
	}
	public void setServer_app_url(String server_app_url) {
		this.server_app_url = server_app_url;
	}
	public String getServer_api_url() {
		return server_api_url;
	}
	public void setServer_api_url(String server_api_url) {
		this.server_api_url = server_api_url;
	}
	public String getServer_public_key() {
		return server_public_key;
	}
	public void setServer_public_key(String server_public_key) {
		this.server_public_key = server_public_key;
	}
	public String getAgent_id() {
		return agent_id;
	}
	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}
	public String getAgent_version() {
		return agent_version;
	}
	public void setAgent_version(String agent_version) {
		this.agent_version = agent_version;
	}
	public String getAgent_domain() {
		return agent_domain;
	}
	public void setAgent_domain(String agent_domain) {
		this.agent_domain = agent_domain;
	}
	public String getAgent_secky() {
		return agent_secky;
	}
	public void setAgent_secky(String agent_secky) {
		this.agent_secky = agent_secky;
	}
	public String getAgent_pni_key() {
		return agent_pni_key;
	}
	public void setAgent_pni_key(String agent_pni_key) {
		this.agent_pni_key = agent_pni_key;
	}
	public String getAgent_pni_type() {
		return agent_pni_type;
	}
	public void setAgent_pni_type(String agent_pni_type) {
		this.agent_pni_type = agent_pni_type;
	}
	public String getAgent_pni_version() {
		return agent_pni_version;
	}
	public void setAgent_pni_version(String agent_pni_version) {
		this.agent_pni_version = agent_pni_version;
	}
	
	public String getAgent_root_path() {
		return agent_root_path;
	}
	public void setAgent_root_path(String agent_root_path) {
		this.agent_root_path = agent_root_path;
	}
	public String getCrypto_file_path() {
		return crypto_file_path;
	}
	public void setCrypto_file_path(String crypto_file_path) {
		this.crypto_file_path = crypto_file_path;
	}
	public byte getAlgorithm() {
		return algorithm;
	}
	public void setAlgorithm(byte algorithm) {
		this.algorithm = algorithm;
	}
	public String getAlgorithm_mode() {
		return algorithm_mode;
	}
	public void setAlgorithm_mode(String algorithm_mode) {
		this.algorithm_mode = algorithm_mode;
	}
	public byte getDigest() {
		return digest;
	}
	public void setDigest(byte digest) {
		this.digest = digest;
	}
	public int getRsasize() {
		return rsasize;
	}
	public void setRsasize(int rsasize) {
		this.rsasize = rsasize;
	}
	public int getEc_type() {
		return ec_type;
	}
	public void setEc_type(int ec_type) {
		this.ec_type = ec_type;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getLogger_file_path() {
		return logger_file_path;
	}
	public void setLogger_file_path(String logger_file_path) {
		this.logger_file_path = logger_file_path;
	}
	public String getLogger_file_name() {
		return logger_file_name;
	}
	public void setLogger_file_name(String logger_file_name) {
		this.logger_file_name = logger_file_name;
	}
	public String getLogger_level() {
		return logger_level;
	}
	public void setLogger_level(String logger_level) {
		this.logger_level = logger_level;
	}
}
