package com.peltetor.agt5.common.field;

/** 
 * 결과코드데이터 필드
 */
public class CodeField {

	/**
	 * Result codes are six-character strings: a two-letter group prefix and a four-digit number.
	 * SS marks success and EA marks the integration errors below.
	 */
	public final static String SUCCESS							= "SS0001";	// 성공처리
	
															// 연계 처리 결과
	public final static String ERR_INIT							= "EA0001";	// 연계 초기화 에러
	public final static String ERR_PARAMETER_DATA				= "EA0002"; // 입력값 유효성 에러
	public final static String ERR_CONNECTION					= "EA0003"; // 연결 에러
	public final static String ERR_CONNECTION_EXCEPTION			= "EA0004"; // 연결 예외 에러
	public final static String ERR_CALCULATE_KEY				= "EA0005";	// 암호화용 키 산출 에러
	public final static String ERR_JSON_PARSE					= "EA0006";	// 콘텐츠 구조 파싱 에러
	public final static String ERR_RESPONSE_DATA				= "EA0007"; // 응답 결과 에러
	public final static String ERR_DATA_DECRYPT					= "EA0008";	// 응답 결과 복호화 에러
	public final static String ERR_SIGN_VERIFY					= "EA0009";	// 응답 결과 검증 에러
	public final static String ERR_KEY_LOAD						= "EA0010";	// PNI 암복호화장치 공통키 로딩 에러
	public final static String ERR_ECCKEY_CREATE				= "EA0011";	// PNI 암복호화장치 공개키 조회 에러
}
