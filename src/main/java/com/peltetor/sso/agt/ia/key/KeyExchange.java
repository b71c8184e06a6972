/*
 * Runs a two-request key exchange with the SSO server and stores the resulting key in KeyStorage
 * under the CalculateKey name. The /key/init request sends the agent id and a fresh random value.
 * The server must return its own random value, an RSA signature and an HMAC over the agent's
 * value, and an ECC public key. Once both proofs pass, the agent signs and MACs the server's
 * random value and sends them to /key/create with its own ECC public key. Callers read getStatus
 * and getErrorCode after execute returns.
 */
package com.peltetor.sso.agt.ia.key;

import com.peltetor.common.util.IOConnectUtil;
import com.peltetor.common.util.JsonParse;
import com.peltetor.common.util.StrUtil;
import com.peltetor.crypto.RSA;
import com.peltetor.framework.bean.AgentBean;
import com.peltetor.framework.config.AgentConfig;
import com.peltetor.sso.agt.cs.CipherBlock;
import com.peltetor.sso.agt.cs.Digest;
import com.peltetor.sso.agt.cs.key.ECCKey;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.KeyStorage;
import com.peltetor.sso.agt.cs.key.RSAKey;
import com.peltetor.sso.agt.cs.key.SecretKey;

import java.util.HashMap;

public class KeyExchange {

	/**
	 * True only after the key has been stored in KeyStorage; every other exit from execute leaves
	 * it false.
	 */
	private boolean flag;
	/**
	 * Holds a local EA code, a transport error from IOConnectUtil, or the server's own code. After
	 * a full success it is the empty transport code of the second request.
	 */
	private String errorCode;

	public KeyExchange() {
		this.flag = false;
		this.errorCode = "";
	}

	public boolean getStatus() {
		return flag;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void execute() {
		// Reset first so that a failed rerun cannot report the success of an earlier call.
		this.flag = false;

		AgentBean agentBean = AgentConfig.getInstance().getAgentBean();
		if (agentBean == null) {
			errorCode = "EA0001"; // not configuration
			return;
		}

		KeyStorage keyStorage = KeyStorage.getInstance();
		RSAKey serverRSAKey = (RSAKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.ServerRSAKey");
		RSAKey agentRSAKey = (RSAKey) keyStorage.getKey("com.peltetor.sso.agt.cs.key.AgentRSAKey");
		byte[] secretKey = (byte[]) keyStorage.getKey("com.peltetor.sso.agt.cs.key.SecretKey");
		if ((serverRSAKey == null) || (agentRSAKey == null) || (secretKey == null)) {
			errorCode = "EA0005"; // keys not loaded
			return;
		}

		String encoding;

		String server_ssl_yn;
		String server_url;
		String agt_id;
		String agt_r;
		String agt_s;
		String agt_m;

		KeyGenrator keyGen = new KeyGenrator();
		// Generated before the try block so that the finally clause can wipe it on every exit that
		// follows.
		ECCKey eccKey = keyGen.eccKeyGenerate();

		// the ephemeral ECC key is wiped whichever way the exchange ends
		try {
			// Fresh challenge for this run. The server's signature and MAC must cover this exact
			// value, so a response captured from another run fails verification.
			agt_r = keyGen.randomGenerateToHex(16);
			agt_id = agentBean.getAgent_id();

			encoding = StrUtil.NVL(agentBean.getEncoding(), "UTF-8");
			server_ssl_yn = agentBean.getServer_ssl_yn();

			server_url = agentBean.getServer_url() + agentBean.getServer_api_url() + "/key/init";

			String data = "";
			data += "agt_id=" + agt_id;
			data += "&agt_r=" + agt_r;

			IOConnectUtil ioConnect = new IOConnectUtil();
			ioConnect.connectServer(server_ssl_yn, server_url, data);

			// An empty string from IOConnectUtil means the call worked; any other value is handed
			// to the caller unchanged.
			errorCode = ioConnect.getErrorCode();
			if (!"".equals(errorCode)) {
			    return;
			}

			HashMap hashMap = JsonParse.parse(ioConnect.getResponseData());
			if (hashMap == null || hashMap.isEmpty()) {
				errorCode = "EA0007"; // no response
				return;
			}

			// Any code other than SS0001 is copied into errorCode as is, so callers see the
			// server's own code.
			String code = StrUtil.NVL(hashMap.get("code"));
			if (!("SS0001".equals(code))) {
				errorCode = code;
				return;
			}

			String ser_r = StrUtil.NVL(hashMap.get("ser_r"));
			String ser_s = StrUtil.NVL(hashMap.get("ser_s"));
			String ser_m = StrUtil.NVL(hashMap.get("ser_m"));
			String ser_pu = StrUtil.NVL(hashMap.get("ser_pu"));

			// All four fields must be present, because each one feeds a later check or derivation.
			if ("".equals(ser_r) || "".equals(ser_s) || "".equals(ser_m) || "".equals(ser_pu)) {
				errorCode = "EA0013"; // response error
				return;
			}

			RSA rsa = new RSA();
			// Both checks cover agt_r: the signature against the stored server public key, the MAC
			// with the shared secretKey. Either one failing aborts the exchange.
			boolean verifyRSA = rsa.SSA_Verify(StrUtil.convertByteArray(agt_r, encoding), serverRSAKey.getPublicKey(),
					ser_s);

			Digest digest = new Digest();
			boolean verifyHMAC = digest.verifyHmac(agt_r, ser_m, secretKey);

			if (!verifyRSA || !verifyHMAC) {
				errorCode = "EA0008"; // verify error
				return;
			}

			// The agent answers the server's challenge the same way in reverse, signing ser_r with
			// the agent private key and MACing it with the same secret.
			byte[] agt_s_r = StrUtil.convertByteArray(ser_r, encoding);
			agt_s = rsa.SSA_Sign(agt_s_r, agentRSAKey.getPrivateKey());
			agt_m = digest.genHmacToHex(ser_r, secretKey);

			if ((agt_s == null) || "".equals(agt_s) || (agt_m == null) || "".equals(agt_m)) {
				errorCode = "EA0009"; // make error
				return;
			}

			// Key material is derived from this run's ECC private key and the server's ser_pu.
			byte[] calculateKey = keyGen.calculateKeyGenerate(eccKey.getPrivateKey(), ser_pu);
			if (calculateKey == null || calculateKey.length <= 0) {
				errorCode = "EA0010";
				return;
			}

			server_url = agentBean.getServer_url() + agentBean.getServer_api_url() + "/key/create";

			data = "";
			data += "agt_id=" + agt_id;
			data += "&agt_s=" + agt_s;
			data += "&agt_m=" + agt_m;
			// The agent's ECC public key is sent only in this second request, after the server has
			// passed both checks.
			data += "&agt_pu=" + eccKey.getPublicKey();

			ioConnect.connectServer(server_ssl_yn, server_url, data);

			errorCode = ioConnect.getErrorCode();
			if (!"".equals(errorCode)) {
			    return;
			}

			hashMap = JsonParse.parse(ioConnect.getResponseData());
			if (hashMap == null || hashMap.isEmpty()) {
				errorCode = "EA0007"; // no response
				return;
			}

			code = StrUtil.NVL(hashMap.get("code"));
			if (!("SS0001".equals(code))) {
				errorCode = code;
				return;
			}

			// CalculateKey
			byte[] salt = keyGen.randomGenerate(32);
			SecretKey tempSecretKey = new SecretKey(calculateKey, salt);
			// When data is present, it is decrypted with a key built from the derived material,
			// and the result replaces that material. When data is empty, the derived material
			// itself is what gets stored.
			String tempdata = StrUtil.NVL(hashMap.get("data"));
			if(!"".equals(tempdata)) {
				CipherBlock cipher = new CipherBlock();
				byte[] agentCalculateKey = cipher.decrypt(tempdata, tempSecretKey);
				if (agentCalculateKey == null || agentCalculateKey.length <= 0) {
					errorCode = "EA0012"; // calculateKey not found
					return;
				}
				tempSecretKey = new SecretKey(agentCalculateKey, salt);
			}

			// CalculateKey store
			keyStorage.addKey("com.peltetor.sso.agt.cs.key.CalculateKey", tempSecretKey);

			this.flag = true;
		} finally {
			// Runs on every return taken inside the try block, including the early error returns.
			eccKey.zeroize();
		}
	}
	
}
