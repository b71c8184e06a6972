package com.peltetor.sso.agt.cs;

import com.peltetor.crypto.jni.PniccJNI;

import java.util.logging.Logger;

/**
 * 암호모듈 처리 모듈
 */
public class Crypto {

	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");
	
	/**
	 * Holds the last return code other than 1. A later success does not clear it, so it can
	 * describe an earlier failure.
	 */
	private int errRet = 0;

	/**
	 * 암호모듈 초기화
	 * @return boolean : 모듈초기화 결과(성공=true)
	 */
	public boolean cryptoInitialize() {

		boolean retVal = false;
		try {

			// State 5 counts as already initialized and returns true without calling InitializeAPI
			// again.
			PniccJNI nicc = new PniccJNI();
			// 모듈이 이미 초기화 될경우 재초기화 방지
			if (nicc.GetModuleState() != 5) {

				// Crypto-Module 초기화 동작
				int apiRet = nicc.InitializeAPI();

				// 1 is the only success code for these module calls. Any other value is kept in
				// errRet.
				if (apiRet != 1) {
					errRet = apiRet;
				} else {
					retVal = true;
				}
			} else {
				retVal = true;
			}
		} catch (Exception e) {
			// Exceptions are logged and return false, and errRet is left unchanged.
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * 암호모듈 종료
	 * @return boolean : 모듈 종료 결과(성공=true)
	 */
	public boolean cryptoFinalize() {

		boolean retVal = false;
		try {

			PniccJNI nicc = new PniccJNI();
			// Called whatever the current module state is.
			int apiRet = nicc.FinalizeAPI();

			if (apiRet != 1) {
				errRet = apiRet;
			} else {
				retVal = true;
			}

		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * 암호모듈 자가진단
	 * @return boolean : 자가진단 결과(성공=true)
	 */
	public boolean cryptoSelfTest() {

		boolean retVal = false;
		try {

			PniccJNI nicc = new PniccJNI();
			int apiRet = nicc.SELFTEST_DoPowerUpSelfTest();

			if ( apiRet != 1) {
				errRet = apiRet;
			} else {
				retVal = true;
			}

		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * 암호모듈 CMVP 버전 조회
	 * @return String : 버전
	 */
	public String getCryptoVersion() {

		String retVal = "";
		try {

			PniccJNI nicc = new PniccJNI();
			retVal = nicc.GetCMVPVersion();

		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * JNI 버전 조회
	 * @return String : 버전
	 */
	public String getJNIVersion() {

		String retVal = "";
		try {

			PniccJNI nicc = new PniccJNI();
			retVal = nicc.GetVersion();
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * 암호모듈 상태 조회
	 * @return int : 상태 값
	 * @see com.peltetor.crypto.jni.PniccJNI#GetModuleState()
	 */
	public int getCryptoModuleState() {

		// Returned as is when GetModuleState throws.
		int retVal = -1000;
		try {

			PniccJNI nicc = new PniccJNI();
			retVal = nicc.GetModuleState();
		} catch (Exception e) {
			LOGGER.severe(e.getMessage());
		}

		return retVal;
	}

	/**
	 * 모듈 리턴 코드 조회
	 * @return int : Error 경우 모듈에서 호출된 리턴 코드
	 */
	public int getErrRet() {
		return this.errRet;
	}

}
