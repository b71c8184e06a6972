/*
 * Loads an agent's RSA credentials from files in one directory and registers them in the shared
 * KeyStorage. Either public loadCertFile overload first derives a password key, from a decrypted
 * .key file or from an ini file that is destroyed afterwards. It then reads the server and agent
 * .cer files, checks the agent certificate's dates and its signature under the server key, and
 * decrypts the agent .pem into a PKCS#8 RSA private key that must match the certificate's modulus.
 * On success it stores the server key, the agent pair and a hash-derived master key, and copies
 * the certificate dates into the AgentBean. Outcomes are left in flag and errorCode, read
 * afterwards through getStatus and getErrorCode.
 */
package com.peltetor.cert;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPrivateCrtKey;
import org.bouncycastle.jcajce.provider.asymmetric.rsa.BCRSAPublicKey;
import org.bouncycastle.jce.provider.JCERSAPrivateCrtKey;
import org.bouncycastle.jce.provider.JCERSAPublicKey;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import com.peltetor.common.util.DateUtil;
import com.peltetor.common.util.Hex;
import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.PRNG;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlockFix;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.RSAKey;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.logging.Logger;

public class CertificateLoad {
	private static final Logger LOGGER = Logger.getLogger("com.peltetor.agent");
	/**
	 * Provider name passed to both CertificateFactory and KeyFactory, so the BouncyCastle provider
	 * must already be registered, or getInstance throws NoSuchProviderException and that message
	 * becomes errorCode.
	 */
	private static final String BC = "BC";
	/**
	 * Read from certpath by the three-argument loadCertFile, then zero-filled and deleted by
	 * destoryFile at the end of that call.
	 */
	private static final String INI_FILE_NAME = "passni-agent-init.ini";
	
	/**
	 * Becomes true only at the final step, after keys are stored and an AgentBean was found; the
	 * three-argument overload clears it on entry.
	 */
	private boolean flag = false;
	/**
	 * Empty string means no step has failed. Failures store either a fixed message or the caught
	 * exception's message, and later steps test for emptiness, so the field must be empty when a
	 * load starts.
	 */
	private String errorCode = "";
	
	/**
	 * akeyValue "7" delegates to the ini-file overload; any other value reads an encrypted
	 * password from the .key file and decrypts it with decryptKey. certpath is joined directly to
	 * the names, so it needs a trailing separator: "/opt/cert/" with "agent" gives
	 * "/opt/cert/agent.key", "/opt/cert/agent.cer" and "/opt/cert/agent.pem".
	 */
	public void loadCertFile(String certpath, String scertName, String acertName, String akeyValue, String akeyPwd) {
		if(!"7".equals(akeyValue)){
			BufferedReader  bufferedReader 		= null;
			FileInputStream fis 				= null;
			PemReader 		pemReader 			= null;
			String skeyValue 					= "";
			
			try {
				// Only the first empty argument is reported, and no file is opened when any of
				// them fails.
				if(certpath == null || "".equals(certpath)) { errorCode = "Certificate File path is null"; }
				else if(scertName == null || "".equals(scertName)) { errorCode = "Server Certificate File name is null"; }
				else if(acertName == null || "".equals(acertName)) { errorCode = "Agent Certificate File name is null"; }
				else {
					// 원본서버  - skey value 값 가져오기 by PBEkey
					bufferedReader= new BufferedReader(new FileReader(certpath+acertName+".key"));
					// Lines are joined with no separator, so a key split across lines is read as
					// one continuous string.
					skeyValue = "";
					
					String temp = "";
					while ((temp = bufferedReader.readLine()) != null) {
						skeyValue = skeyValue + temp;
					}
					
					bufferedReader.close();
					bufferedReader = null;
					if(skeyValue == null || "".equals(skeyValue)) { errorCode = "Agent Certificate Key is null"; }
					else {
						KeyGenrator keyGenrator = new KeyGenrator();
						// decryptKey returns "" when it cannot build its own key; whatever it
						// returns goes to KeyGenrator, whose null result is checked next.
						SecretKey passwordKey  = keyGenrator.secretKeyGenerate(decryptKey(skeyValue, akeyValue, akeyPwd));
						
						if(passwordKey == null) { errorCode= "Password SecretKey is null"; }
						else {
							// ◎ public key 가져오기
							CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
							// 원본서버  - public key 값 가져오기 by CA 공개키(server)
							fis = new FileInputStream(certpath+scertName+".cer");  
							// Malformed input makes generateCertificate throw
							// CertificateException, which the outer catch records, so the null
							// check below is a second guard.
							X509Certificate serverCertificate = (X509Certificate)cf.generateCertificate(fis);
							// Closed and nulled at once so the same variable can hold the agent
							// certificate stream; the finally block closes whichever stream an
							// exception leaves open.
							fis.close();
							fis = null;
							
							if(serverCertificate == null){ errorCode= "Server Certificate cer File Load Fail"; }
							else {
								PublicKey serverKey = serverCertificate.getPublicKey();
								
								if(serverKey == null) {errorCode= "Server Certificate Public Key Load Fail"; }
								else {
									// 원본서버  - public key 값 가져오기 by CA 공개키(agent)
									fis = new FileInputStream(certpath+acertName+".cer");  
									// The same factory parses the agent certificate, whose public
									// key is later compared with the decrypted private key.
									X509Certificate agentCertificate = (X509Certificate)cf.generateCertificate(fis);
									fis.close();
									fis = null;
								
									if(agentCertificate == null){errorCode= "Agent Certificate cer File Load Fail";}
									else {
										PublicKey agentCertificatePublicKey = agentCertificate.getPublicKey();
										
										if(agentCertificatePublicKey == null){errorCode= "Agent Certificate Public Key Load Fail";}
										else {
											// Validity is checked against the current clock.
											// Either failure only sets errorCode, and the
											// signature and private-key steps run only while
											// errorCode stays empty.
											try {
												// 인증서 유효기간
												agentCertificate.checkValidity(new Date(System.currentTimeMillis()));
											}
											catch (CertificateExpiredException e) {
												errorCode= "The term of Validity Check Fail : CertificateExpired";
											}
											catch (CertificateNotYetValidException e) {
												errorCode= "The term of Validity Check Fail : CertificateNotYetValid";
											}
											
											if("".equals(errorCode)){
												// 인증서 검증 - by 서버 공개 키
												try {
													// Checks the agent certificate's signature with the
													// server certificate's public key, so the agent
													// certificate must have been signed with the private
													// key that matches the server .cer. Provider or
													// algorithm exceptions from verify fall through to
													// the outer catches.
													agentCertificate.verify(serverKey);
												}
												catch (InvalidKeyException e) {
													errorCode= "Agent Certificate Check Fail : InvalidKey";
												}
												catch (SignatureException e) {
													errorCode= "Agent Certificate Check Fail : Signature";
												}
											}
											
											if("".equals(errorCode)){
												// ◎ public key 가져오기 끝
											
												// ◎ private Key 가져오기 - by Password Key 
												//원본서버  - private key 값 가져오기
											
												pemReader = new PemReader(new InputStreamReader(new FileInputStream(certpath+acertName+".pem"))); 
											
												// readPemObject returns the first PEM block with its
												// base64 body decoded to bytes; those bytes are
												// hex-encoded because decryptBySeed takes the text
												// form.
												PemObject pemObject = pemReader.readPemObject();
												if(pemObject == null){errorCode= "Agent Certificate pem File Load Fail";}
												else {
													String agentPrivateKeyTemp = Hex.encode(pemObject.getContent());
												
													byte[] decryptedClientPrivateKey = null;
													
													CipherBlockFix cipherblock = new CipherBlockFix();
													// A null result stops the load. Bytes that decrypt
													// but are not a valid PKCS#8 encoding make
													// generatePrivate throw InvalidKeySpecException
													// instead.
													decryptedClientPrivateKey = cipherblock.decryptBySeed(agentPrivateKeyTemp, passwordKey);
												
													if(decryptedClientPrivateKey == null) {errorCode="Agent Private Key decrypt Fail";}
													else {
														KeyFactory keyFactory 			= KeyFactory.getInstance("RSA", BC);
														PKCS8EncodedKeySpec ks8KeySpec 	= new PKCS8EncodedKeySpec(decryptedClientPrivateKey);
														PrivateKey agentPrivateKey 		= keyFactory.generatePrivate(ks8KeySpec);
													
														// checkRSAkeyPair compares moduli, so a private key
														// from a different pair is rejected before anything
														// is stored.
														if(agentPrivateKey == null) {errorCode="Agent Private Key is null";}
														else if(!checkRSAkeyPair(agentCertificatePublicKey ,agentPrivateKey)) {errorCode="RSA Key Pair check fail";}
														else {
															// ③ master key 생성
															SecretKey masterKey = secretKeyGenerate(genHashSHA512(agentPrivateKey.getEncoded()));

															// masterKey comes from secretKeyGenerate applied to
															// the hash of the PKCS#8 encoding. It is null when
															// the hash is null or 55 bytes or shorter.
															if(masterKey == null){errorCode="Master Key is null";}
															else {
																// ④ Key 저장
																setKeyStorage(serverKey, agentPrivateKey, masterKey);
																
																// ⑤ 인증서 유효기간 대입
																AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
																// Keys are already in KeyStorage at this point, so a
																// null AgentBean leaves them stored while flag stays
																// false and errorCode stays empty.
																if(agentBean != null){
																	String certBeforeDate = "";
																	String certAfterDate = "";
																
																	// Both bounds of the agent certificate's validity
																	// period are copied as yyyy-MM-dd strings.
																	certBeforeDate =  DateUtil.getFormatString(agentCertificate.getNotBefore(), "yyyy-MM-dd");
																	certAfterDate = DateUtil.getFormatString(agentCertificate.getNotAfter(), "yyyy-MM-dd");
																
																	agentBean.setCertBeforeDate(certBeforeDate);
																	agentBean.setCertAfterDate(certAfterDate);
																
																	flag = true;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							// Runs on every path that does not throw once passwordKey exists,
							// including each failure branch above, so the key material is cleared
							// after its last use.
							passwordKey.zeroize();
							passwordKey = null;
						}
					}
				}
			
			}catch(FileNotFoundException e) {
				// Each catch keeps only the exception's message; neither the cause nor the stack
				// trace is logged.
				errorCode= e.getMessage();
			}
			catch(CertificateException e) {
				errorCode= e.getMessage();
			}
			catch(NoSuchProviderException e) {
				errorCode= e.getMessage();
			}
			catch(IOException e) {
				errorCode= e.getMessage();
			}
			catch(NoSuchAlgorithmException e) {
				errorCode= e.getMessage();
			}
			catch(InvalidKeySpecException e) {
				errorCode= e.getMessage();
			}
			catch(Exception e) {
				// Catches everything else, including a ClassCastException from checkRSAkeyPair or
				// setKeyStorage when a key is not one of the RSA classes they cast to.
				errorCode= e.getMessage();
			}
			finally {
				// Releases whichever stream an exception left open; a close failure overwrites
				// errorCode.
				try {
					if(fis != null) {
						fis.close();
						fis = null;
					}
					if(pemReader != null) {
						pemReader.close();
						pemReader = null;
					}
				} catch (IOException e) {
					errorCode= e.getMessage();
				}
			}
			
			// Any failure is logged once, at severe level, after cleanup.
			if(!"".equals(errorCode)) {
				LOGGER.severe(errorCode);
			}
		}
		else {
			// A(agent key) 값 7인 경우
			loadCertFile(certpath, scertName, acertName);
		}
	}
	
	/**
	 * Compares the hex moduli of the certificate public key and the private key; equal, non-empty
	 * strings mean both belong to one RSA pair. The public key's class picks the branch, and the
	 * private key is cast to the matching CRT class, so mixing the two class families throws
	 * ClassCastException to the caller.
	 */
	private boolean checkRSAkeyPair(PublicKey agentCertificatePublicKey, PrivateKey agentPrivateKey) throws Exception{
		boolean flag = false;
		String modulusPublic 		= "";
		String modulusPrivate 		= "";
	
		if(agentCertificatePublicKey instanceof JCERSAPublicKey) {
			JCERSAPublicKey jsaPublicKey = (JCERSAPublicKey)agentCertificatePublicKey;
			JCERSAPrivateCrtKey jsaPrivateKey = (JCERSAPrivateCrtKey)agentPrivateKey;
		
			modulusPublic = StrUtil.NVL(jsaPublicKey.getModulus().toString(16));
			modulusPrivate = StrUtil.NVL(jsaPrivateKey.getModulus().toString(16));
		}
		else {
			BCRSAPublicKey bcrsaPublicKey = (BCRSAPublicKey)agentCertificatePublicKey;
			BCRSAPrivateCrtKey bcrsaPrivateKey = (BCRSAPrivateCrtKey)agentPrivateKey;
				
			modulusPublic = StrUtil.NVL(bcrsaPublicKey.getModulus().toString(16));
			modulusPrivate = StrUtil.NVL(bcrsaPrivateKey.getModulus().toString(16));
		
		}
		// An empty modulus string never counts as a match.
		if(!"".equals(modulusPublic) && modulusPublic.equals(modulusPrivate)) {
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * 키 저장
	 * @param serverKey : 서버 공개키
	 * @param agentPrivateKey : agent 개인키
	 * @param masterKey : master key
	 * @throws Exception
	 */
	private void setKeyStorage(PublicKey serverKey, PrivateKey agentPrivateKey, SecretKey masterKey) throws Exception {
		// Turns each key into '^'-joined hex fields and registers three entries in the KeyStorage
		// singleton under fixed names: the server public key, the agent key pair and masterKey.
		try {
			// 키스토리지 초기화 및 키 저장
			KeyStorage keyStorage = KeyStorage.getInstance();

			String modulus = "";
			String publickey = "";
	
		
			if(serverKey instanceof JCERSAPublicKey){
				JCERSAPublicKey bcrsaPublicKey = (JCERSAPublicKey)serverKey;
				
				// server key에서 modulus, exponent
				modulus = bcrsaPublicKey.getModulus().toString(16);
				publickey = bcrsaPublicKey.getPublicExponent().toString(16);
			}
			else{
				BCRSAPublicKey bcrsaPublicKey = (BCRSAPublicKey)serverKey;
				
				// server key에서 modulus, exponent
				modulus = bcrsaPublicKey.getModulus().toString(16);
				publickey = bcrsaPublicKey.getPublicExponent().toString(16);
			}
			
			// BigInteger.toString(16) drops leading zeros, so an odd-length string gets one '0' to
			// keep whole bytes; exponent 65537 gives "10001", stored as "010001".
			if(modulus.length() % 2 != 0) { modulus = "0" + modulus; }
			
			if(publickey.length() % 2 != 0) { publickey = "0" + publickey;}
			// Server value is exponent first, then modulus, e.g. "010001^" followed by the modulus
			// hex.
			String serverPublicValue = publickey + "^" + modulus;
			keyStorage.addKey("com.peltetor.sso.agt.cs.key.ServerRSAKey", new RSAKey(serverPublicValue));

			// 서버 공개 키 저장 끝	
			String modulusPrivate = ""; 
			String publicKeyPrivate = ""; 
			String privateKeyPrivate = ""; 
			String P = ""; 
			String Q = ""; 
			String DP = ""; 
			String DQ = ""; 
			String QP = "";
			
			
			// Same class split as checkRSAkeyPair. All eight CRT fields come from the private key,
			// including its own copy of the modulus and public exponent.
			if(agentPrivateKey instanceof JCERSAPrivateCrtKey) {
				JCERSAPrivateCrtKey privateKey=(JCERSAPrivateCrtKey)agentPrivateKey;
			
				modulusPrivate = privateKey.getModulus().toString(16); 
				publicKeyPrivate = privateKey.getPublicExponent().toString(16); 
				privateKeyPrivate = privateKey.getPrivateExponent().toString(16); 
				P = privateKey.getPrimeP().toString(16); 
				Q = privateKey.getPrimeQ().toString(16); 
				DP = privateKey.getPrimeExponentP().toString(16); 
				DQ = privateKey.getPrimeExponentQ().toString(16); 
				QP = privateKey.getCrtCoefficient().toString(16);
			}
			else {
				BCRSAPrivateCrtKey privateKey=(BCRSAPrivateCrtKey)agentPrivateKey;
			
				modulusPrivate = privateKey.getModulus().toString(16); 
				publicKeyPrivate = privateKey.getPublicExponent().toString(16); 
				privateKeyPrivate = privateKey.getPrivateExponent().toString(16); 
				P = privateKey.getPrimeP().toString(16); 
				Q = privateKey.getPrimeQ().toString(16); 
				DP = privateKey.getPrimeExponentP().toString(16); 
				DQ = privateKey.getPrimeExponentQ().toString(16); 
				QP = privateKey.getCrtCoefficient().toString(16);
			
			}
			
			// Every field gets the same even-length padding as the server key.
			if(modulusPrivate.length() % 2 != 0) {modulusPrivate = "0" + modulusPrivate;}
			if(publicKeyPrivate.length() % 2 != 0) {publicKeyPrivate = "0" + publicKeyPrivate;}
			if(privateKeyPrivate.length() % 2 != 0) {privateKeyPrivate = "0" + privateKeyPrivate;}
			if(P.length() % 2 != 0) {P = "0" + P;}
			if(Q.length() % 2 != 0) {Q = "0" + Q;}
			if(DP.length() % 2 != 0) {DP = "0" + DP;}
			if(DQ.length() % 2 != 0) {DQ = "0" + DQ;}
			if(QP.length() % 2 != 0) {QP = "0" + QP;}
		
			// Agent public value uses the server layout, exponent^modulus. The private value has
			// eight fields in the order modulus, public exponent, private exponent, p, q, dP, dQ,
			// qInv, and anything splitting it on '^' depends on that order.
			String agentPublicValue = publicKeyPrivate + "^" + modulusPrivate;
			String agentPrivateValue = modulusPrivate + "^" +
									publicKeyPrivate + "^" +
									privateKeyPrivate + "^" +
									P + "^" + 
									Q + "^" + 
									DP + "^" + 
									DQ + "^" + 
									QP;
			keyStorage.addKey("com.peltetor.sso.agt.cs.key.AgentRSAKey", new RSAKey(agentPublicValue, agentPrivateValue));
			// private key 저장 끝
		
			// master key 저장  
			keyStorage.addKey("com.peltetor.sso.agt.cs.key.MasterKey", masterKey);
			
			return;
		}
		catch(Exception e) {
			 // Rethrown unchanged; loadCertFile's catch turns it into errorCode.
			 throw e;
		}
	}

	/**
	 * True only after a load that stored keys and also updated the AgentBean.
	 */
	public boolean getStatus() {
		return flag;
	}
	
	/**
	 * Empty when no step failed; otherwise the last message recorded.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Builds a key from local values chosen by akeyValue and uses it to decrypt value, the .key
	 * file text, with decryptByAria as UTF-8. Decryption therefore depends on the same inputs the
	 * file was encrypted with. Returns "" when no key can be built.
	 */
	private String decryptKey(String value, String akeyValue, String akeyPwd) {
		String returnValue= "";
		
		String osName = StrUtil.NVL(System.getProperty("os.name"));
		String osArch = StrUtil.NVL(System.getProperty("os.arch"));
		String osVersion = StrUtil.delAfterFirstHyphen(System.getProperty("os.version"));
		
		
		String ip = "";
		String hostName = "";
		
		// A failed host lookup leaves hostName and ip empty instead of aborting, which changes
		// sumData and so the derived key.
		try {
			hostName = InetAddress.getLocalHost().getHostName();
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {	
		}
		String sumData = "";
		
		if("2".equals(akeyValue)) {
			sumData = osName + "-" + osArch + "-" + osVersion;
		}
		else if("9".equals(akeyValue)) {
			sumData = akeyPwd;
		}
		else {			
			sumData = osName + "-" + osArch + "-" + osVersion + "-" + hostName + "-" + ip;
		}
		
		// sumData is trimmed first, so leading or trailing spaces in akeyPwd do not affect the
		// key.
		SecretKey secretKey = new KeyGenrator().secretKeyGenerate(sumData.trim());
		
		if(secretKey != null){
			returnValue = (new CipherBlockFix()).decryptByAria(value, "UTF-8", secretKey);
			// Only logs; the empty or null value is still returned, and the caller's KeyGenrator
			// handles it.
			if(returnValue == null || "".equals(returnValue)){
				LOGGER.severe("sumdata value is incorrect");
			}
		}
		
		
		return returnValue;
	}
	
	/**
	 * Pairs password with a fresh 32-byte salt from HASHDRBG in a new SecretKey. Null input or
	 * input of 55 bytes or fewer returns null; a 64-byte SHA-512 digest passes.
	 */
	private SecretKey secretKeyGenerate(byte[] password) {
		SecretKey returnKey = null;
		
		if(password == null || password.length <= 55) {
			LOGGER.severe("Parameter value is null");
			return returnKey;
		}
		
		PRNG prng = new PRNG();
		byte[] salt = prng.Generate_HASHDRBG(32);
		
		returnKey = new SecretKey(password, salt);
		
		return returnKey;
	}

	/**
	 * Hashes through the native GenHASH call. Null or empty input returns null; an empty or null
	 * digest is logged but still returned.
	 */
	private byte[] genHashSHA512(byte[] data) {
		byte[] returnHash = null;
		
		if(data == null || data.length <= 0 ) {
			LOGGER.severe("Parameter value is null");
			return returnHash;
		}
		PniccJNI pniccJNI = new PniccJNI();
		returnHash = pniccJNI.GenHASH((byte)6, data);  // HASH_SHA512
		if(returnHash == null || returnHash.length == 0) {
			LOGGER.severe("HASH data vlaue is null");
		}
		
		return returnHash;
	}
	
	// A(agent key) 값 : 7 - is ini file
	public void loadCertFile(String certpath, String scertName, String acertName) {
		// Cleared on entry, so a stale true from an earlier call cannot survive a failed load.
		flag = false;
		
		BufferedReader  bufferedReader 		= null;
		FileInputStream fis 				= null;
		PemReader 		pemReader 			= null;
		String sumData = "";
		
		// Same chain as the four-argument overload, except that the ini file contents are used
		// directly as the password text with no decryption step.
		try {
			if(certpath == null || "".equals(certpath)) { errorCode = "Certificate File path is null"; }
			
			else if(scertName == null || "".equals(scertName)) { errorCode = "Server Certificate File name is null"; }
			
			else if(acertName == null || "".equals(acertName)) { errorCode = "Agent Certificate File name is null"; }
			
			else {
				// 원본서버  - skey value 값 가져오기 by PBEkey
				bufferedReader= new BufferedReader(new FileReader(certpath+INI_FILE_NAME));
				sumData = "";
				String temp = "";
				// Lines are joined with no separator, and the whole string is trimmed when the key
				// is generated.
				while ((temp = bufferedReader.readLine()) != null) {
					sumData = sumData + temp;
				}
				
				bufferedReader.close();
				bufferedReader = null;
				// An empty ini file stops the load before any certificate is read; the file is
				// still overwritten and deleted at the end.
				if(sumData == null || "".equals(sumData)) { errorCode = "Certificate init value is null"; }
				else {
					KeyGenrator keyGenrator = new KeyGenrator();
					SecretKey passwordKey  = keyGenrator.secretKeyGenerate(sumData.trim());
					if(passwordKey == null) { errorCode= "Password SecretKey is null"; }
					else {
						// ◎ public key 가져오기
						CertificateFactory cf = CertificateFactory.getInstance("X.509", BC);
						// 원본서버  - public key 값 가져오기 by CA 공개키(server)
						fis = new FileInputStream(certpath+scertName+".cer");  
						X509Certificate serverCertificate = (X509Certificate)cf.generateCertificate(fis);
						fis.close();
						fis = null;
						
						if(serverCertificate == null){ errorCode= "Server Certificate cer File Load Fail"; }
						else {
							PublicKey serverKey = serverCertificate.getPublicKey();
							
							if(serverKey == null) {errorCode= "Server Certificate Public Key Load Fail"; }
							else {
								// 원본서버  - public key 값 가져오기 by CA 공개키(agent)
								fis = new FileInputStream(certpath+acertName+".cer");  
								X509Certificate agentCertificate = (X509Certificate)cf.generateCertificate(fis);
								fis.close();
								fis = null;
							
								if(agentCertificate == null){errorCode= "Agent Certificate cer File Load Fail";}
								else {
									PublicKey agentCertificatePublicKey = agentCertificate.getPublicKey();
									
									if(agentCertificatePublicKey == null){errorCode= "Agent Certificate Public Key Load Fail";}
									else {
										try {
											// 인증서 유효기간
											agentCertificate.checkValidity(new Date(System.currentTimeMillis()));
										}
										catch (CertificateExpiredException e) {
											errorCode= "The term of Validity Check Fail : CertificateExpired";
										}
										catch (CertificateNotYetValidException e) {
											errorCode= "The term of Validity Check Fail : CertificateNotYetValid";
										}
										
										if("".equals(errorCode)){
											// 인증서 검증 - by 서버 공개 키
											try {
												agentCertificate.verify(serverKey);
											}
											catch (InvalidKeyException e) {
												errorCode= "Agent Certificate Check Fail : InvalidKey";
											}
											catch (SignatureException e) {
												errorCode= "Agent Certificate Check Fail : Signature";
											}
										}
										
										if("".equals(errorCode)){
											// ◎ public key 가져오기 끝
										
											// ◎ private Key 가져오기 - by Password Key 
											//원본서버  - private key 값 가져오기
										
											pemReader = new PemReader(new InputStreamReader(new FileInputStream(certpath+acertName+".pem"))); 
										
											PemObject pemObject = pemReader.readPemObject();
											if(pemObject == null){errorCode= "Agent Certificate pem File Load Fail";}
											else {
												String agentPrivateKeyTemp = Hex.encode(pemObject.getContent());
											
												byte[] decryptedClientPrivateKey = null;
											
												CipherBlockFix cipherblock = new CipherBlockFix();
												// passwordKey here comes from the ini text, so the
												// .pem content must have been encrypted under that
												// value.
												decryptedClientPrivateKey = cipherblock.decryptBySeed(agentPrivateKeyTemp, passwordKey);
											
												if(decryptedClientPrivateKey == null) {errorCode="Agent Private Key decrypt Fail";}
												else {
													KeyFactory keyFactory 			= KeyFactory.getInstance("RSA", BC);
													PKCS8EncodedKeySpec ks8KeySpec 	= new PKCS8EncodedKeySpec(decryptedClientPrivateKey);
													PrivateKey agentPrivateKey 		= keyFactory.generatePrivate(ks8KeySpec);
												
													if(agentPrivateKey == null) {errorCode="Agent Private Key is null";}
													else if(!checkRSAkeyPair(agentCertificatePublicKey ,agentPrivateKey)) {errorCode="RSA Key Pair check fail";}
													else {
														// ③ master key 생성
														SecretKey masterKey = secretKeyGenerate(genHashSHA512(agentPrivateKey.getEncoded()));

														if(masterKey == null){errorCode="Master Key is null";}
														else {
															// ④ Key 저장
															setKeyStorage(serverKey, agentPrivateKey, masterKey);
															
															// ⑤ 인증서 유효기간 대입
															AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
															if(agentBean != null){
																String certBeforeDate = "";
																String certAfterDate = "";
															
																certBeforeDate =  DateUtil.getFormatString(agentCertificate.getNotBefore(), "yyyy-MM-dd");
																certAfterDate = DateUtil.getFormatString(agentCertificate.getNotAfter(), "yyyy-MM-dd");
															
																agentBean.setCertBeforeDate(certBeforeDate);
																agentBean.setCertAfterDate(certAfterDate);
															
																flag = true;
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
						// Cleared on every path that does not throw, as in the other overload.
						passwordKey.zeroize();
						passwordKey = null;
					}
				}
			}
		
		}catch(FileNotFoundException e) {
			errorCode= e.getMessage();
		}
		catch(CertificateException e) {
			errorCode= e.getMessage();
		}
		catch(NoSuchProviderException e) {
			errorCode= e.getMessage();
		}
		catch(IOException e) {
			errorCode= e.getMessage();
		}
		catch(NoSuchAlgorithmException e) {
			errorCode= e.getMessage();
		}
		catch(InvalidKeySpecException e) {
			errorCode= e.getMessage();
		}
		catch(Exception e) {
			errorCode= e.getMessage();
		}
		finally {
			try {
				if(fis != null) {
					fis.close();
					fis = null;
				}
				if(pemReader != null) {
					pemReader.close();
					pemReader = null;
				}
			} catch (IOException e) {
				errorCode= e.getMessage();
			}
		}
		
		// Logged first; destoryFile then runs whatever the outcome, using the number of characters
		// read, so a failed load also consumes the ini file.
		if(!"".equals(errorCode)) {
			LOGGER.severe(errorCode);
		}
		
		// ini 파일 가져온 데이터를 "0"으로 채운다. 	
		destoryFile(sumData.length(), certpath);
	}
	
	/**
	 * Overwrites the ini file three times with as many '0' characters as were read, then deletes
	 * it; a 20-character ini gets twenty zeros on each pass. A write failure is logged and the
	 * loop moves on to the next pass.
	 */
	private void destoryFile(int length, String path) {
		String zeroValue = "";
		for(int i=0;i<length;i++){
			zeroValue = zeroValue + "0";
		}
		
		// Path is built the same way as when reading: certpath followed by the file name.
		File iniFile = new File(path + INI_FILE_NAME );
		FileWriter fw = null;
		int count = 0;
		// Each pass opens with append set to false, which truncates the file and rewrites all of
		// it.
		while(count<3){
			try {
				fw = new FileWriter(iniFile, false);
				fw.write(zeroValue);
				
				fw.close();
				fw = null;
			} catch (IOException e) {
				LOGGER.severe(e.getMessage());
			}
			finally {
				try {
					if(fw != null) {
						fw.close();
						fw = null;
					}

				} catch (IOException e) {
					LOGGER.severe(e.getMessage());
				}
			}
			
			count++;
		}
		
		iniFile.delete();
	}
}
