/*
 * STAND-IN for the SSO server, a sign-in service that can't be had here: a plain HTTP server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 or the host that -Dsso.host names. It registers an agent
 * as the real server does (certificates, the encrypted private key, the ini file, agent.secky and both
 * spconfig files: a fresh install) and answers what the agent sends: the key exchange, the api/ calls
 * (users, policies and tokens from sso-data.properties and what it issued), the login, logout and self
 * pages, and it sends the monitoring challenge (GET /sso/monitor).
 * Its error codes: SE0001 unknown agent or no key, SE0002 data or sign refused, SE0003 unknown token,
 * SE0004 wrong user id or password, SE0005 unknown policy, SE0006 unknown call.
 * Run: SsoServer <install dir> <server port> <agent port>; the agent's web app is <install dir>/webapp.
 */
package com.peltetor.stub.sso;

import com.peltetor.common.util.CheckSumUtil;
import com.peltetor.common.util.Hex;
import com.peltetor.common.util.IOConnectUtil;
import com.peltetor.common.util.JsonParse;
import com.peltetor.crypto.ECC;
import com.peltetor.crypto.PRNG;
import com.peltetor.crypto.RSA;
import com.peltetor.crypto.jni.PniccJNI;
import com.peltetor.sso.agt.cs.CipherBlockFix;
import com.peltetor.sso.agt.cs.key.KeyGenrator;
import com.peltetor.sso.agt.cs.key.SecretKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.simple.JSONValue;

/**
 * register must run before start and before any request for that agent, since every handler looks
 * the agent up in agents and needs agent.key, which only a successful /key/init followed by
 * /key/create sets. Init stores a fresh ECC pair and serR on the agent; create takes that pair
 * once (clearing it even when the checks fail), verifies the agent's RSA signature and HMAC over
 * serR, and builds agent.key from the ECDH result. After that, each api call, the login post-back,
 * logout, self and monitor encrypt with ARIA-256 CBC through PniccJNI under that key and sign with
 * HMAC-SHA256 under its MAC key, so a new /key/create changes what later calls expect. Tokens
 * issued by login and /token/create live in the shared tokens map, which /user/info, /login/check
 * and self read and logout removes from. Request fields come from the query string and the form
 * body together, and on a repeated name the body's value wins.
 */
public class SsoServer {

	public static final String CONTEXT = "/sso", API = "/api", AGENT_CONTEXT = "/agent", ACTION = "/AppService";
	public static final String VERSION = "1.0.0";
	private static final byte ALGORITHM = 3, DIGEST = 4; // ARIA256 (CBC), SHA256, as registered
	private static final int EC_TYPE = 2; // P256

	/** A registered agent and the keys the server holds for it. */
	public static class Agent {
		public String id, url, rsaPublic, serR;
		public byte[] secky;
		public volatile SecretKey key;
		ECC ecc;
	}

	public final Map<String, Agent> agents = new ConcurrentHashMap<String, Agent>();
	public final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	private final Properties data = new Properties();
	private final PniccJNI pnicc = new PniccJNI();
	private final KeyPair serverKey;
	private HttpServer http;

	public SsoServer() throws Exception {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		InputStream in = SsoServer.class.getResourceAsStream("/sso-data.properties");
		data.load(in);
		in.close();
		serverKey = rsaKeyPair();
	}

	public static void main(String[] args) throws Exception {
		File home = new File(args[0]);
		String host = System.getProperty("sso.host", "127.0.0.1");
		SsoServer server = new SsoServer();
		server.register(home, new File(home, "webapp"), "agent01", host, Integer.parseInt(args[1]), Integer.parseInt(args[2]), 365, null);
		server.start(host, Integer.parseInt(args[1]));
		System.out.println("SSO server stand-in ready at http://" + host + ":" + args[1] + CONTEXT + " (monitoring: " + CONTEXT + "/monitor)");
	}

	/**
	 * Registers an agent: writes its certificates and keys to home/cert, its crypto folder, and both
	 * spconfig files into the web app (whose WEB-INF/lib already holds the agent's jar).
	 * A password writes agent.key too, for cert.pni.type 9.
	 */
	public Agent register(File home, File webapp, String agentId, String host, int serverPort, int agentPort, int validDays, String password) throws Exception {
		File certDir = new File(home, "cert"), cryptoDir = new File(home, "crypto"), spconfig = new File(webapp, "WEB-INF/spconfig");
		certDir.mkdirs();
		cryptoDir.mkdirs();
		spconfig.mkdirs();
		new File(home, "logs").mkdirs();

		KeyPair agentKey = rsaKeyPair();
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		Files.write(new File(certDir, "server.cer").toPath(), certificate(serverKey.getPublic(), "CN=PassNi SSO", new Date(now - day), new Date(now + 3650 * day)));
		Files.write(new File(certDir, "agent.cer").toPath(), certificate(agentKey.getPublic(), "CN=" + agentId, new Date(now - 2 * day), new Date(now + validDays * day)));

		String ini = Hex.encode(new PRNG().Generate_HASHDRBG(32));
		write(new File(certDir, "passni-agent-init.ini"), ini);
		byte[] pkcs8 = agentKey.getPrivate().getEncoded();
		String encrypted = new CipherBlockFix().encryptBySeed(pkcs8, new KeyGenrator().secretKeyGenerate(ini));
		PemWriter pem = new PemWriter(new FileWriter(new File(certDir, "agent.pem")));
		pem.writeObject(new PemObject("PNI ENCRYPTED PRIVATE KEY", Hex.decode(encrypted)));
		pem.close();
		if (password != null) {
			write(new File(certDir, "agent.key"), new CipherBlockFix().encryptByAria(ini, "UTF-8", new KeyGenrator().secretKeyGenerate(password)));
		}

		// the master key as the agent derives it from its private key
		PrivateKey loaded = KeyFactory.getInstance("RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
		SecretKey masterKey = new SecretKey(pnicc.GenHASH((byte) 6, loaded.getEncoded()), new PRNG().Generate_HASHDRBG(32));
		Agent agent = new Agent();
		agent.id = agentId;
		agent.url = "http://" + host + ":" + agentPort + AGENT_CONTEXT + ACTION;
		agent.secky = new PRNG().Generate_HASHDRBG(32);
		RSAPublicKey pub = (RSAPublicKey) agentKey.getPublic();
		agent.rsaPublic = pub.getPublicExponent().toString(16) + "^" + pub.getModulus().toString(16);

		Properties p = new Properties();
		String[][] plain = {{"server.id", "sso01"}, {"server.version", VERSION}, {"server.domain", host}, {"server.ip", host},
				{"server.port", "" + serverPort}, {"server.context.root", CONTEXT}, {"server.ssl.yn", "N"},
				{"agent.id", agentId}, {"agent.version", VERSION}, {"agent.domain", host}, {"agent.ip", host},
				{"agent.port", "" + agentPort}, {"agent.context.root", AGENT_CONTEXT}, {"agent.ssl.yn", "N"},
				{"agent.action.url", ACTION}, {"agent.proc.url", "/index.jsp"}, {"agent.logout.url", "/index.jsp"},
				{"agent.error.url", "/index.jsp"}, {"agent.redirect.url", "/WEB-INF/jsp/redirect.jsp"},
				{"cert.file.path", certDir.getAbsolutePath() + File.separator}, {"cert.file.server.name", "server"},
				{"cert.file.agent.name", "agent"}, {"cert.pni.type", password == null ? "7" : "9"},
				{"logger.file.path", new File(home, "logs").getAbsolutePath()}, {"logger.file.name", "passni-agent"},
				{"logger.level", "INFO"}, {"crypto.file.path", cryptoDir.getAbsolutePath()}, {"crypto.encoding", "UTF-8"}};
		String[][] secret = {{"server.self.url", "/self"}, {"server.login.url", "/login"}, {"server.logout.url", "/logout"},
				{"server.api.url", API}, {"agent.secky", Hex.encode(agent.secky)}, {"crypto.algorithm", "ARIA256"},
				{"crypto.algorithm.mode", "CBC"}, {"crypto.digest", "SHA256"}, {"crypto.rsasize", "2048"}, {"crypto.ec.type", "P256"}};
		for (String[] e : plain) {
			p.setProperty(e[0], e[1]);
		}
		for (String[] e : secret) {
			p.setProperty(e[0], new CipherBlockFix().encryptByAria(e[1], "UTF-8", masterKey));
		}
		File config = new File(spconfig, "pni-config-properties.xml");
		OutputStream out = new FileOutputStream(config);
		p.storeToXML(out, "PassNi agent " + agentId);
		out.close();

		// the crypto folder: the module this install runs on
		write(new File(cryptoDir, "pnicc-module.properties"), "version=" + pnicc.GetVersion() + "\ncmvp=" + pnicc.GetCMVPVersion() + "\n");
		List<String> cryptoFiles = new ArrayList<String>();
		for (File f : cryptoDir.listFiles()) {
			if (f.isFile() && (f.getName().toLowerCase().contains("passni") || f.getName().toLowerCase().contains("pni"))) {
				cryptoFiles.add(cryptoDir.getPath() + File.separator + f.getName());
			}
		}
		Properties intgrty = new Properties();
		intgrty.setProperty("agent.config", CheckSumUtil.getFileCheckSum(config.getPath()));
		intgrty.setProperty("agent.module", CheckSumUtil.getFileCheckSum(new File(webapp, "WEB-INF/lib/passni-sso-agent-" + VERSION + ".jar").getPath()));
		intgrty.setProperty("passni.crypto", CheckSumUtil.getFilesCheckSum(cryptoFiles));
		out = new FileOutputStream(new File(spconfig, "intgrty-config-properties.xml"));
		intgrty.storeToXML(out, "PassNi agent integrity");
		out.close();

		agents.put(agentId, agent);
		return agent;
	}

	public void start(String host, int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext(CONTEXT, this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> f = form(ex);
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			if (path.startsWith(API + "/")) {
				send(ex, 200, "application/json", JSONValue.toJSONString(api(path.substring(API.length()), f)));
			} else if ("/login".equals(path)) {
				login(ex, f);
			} else if ("/logout".equals(path)) {
				logout(ex, f);
			} else if (path.startsWith("/self/")) {
				self(ex, path, f);
			} else if ("/monitor".equals(path)) {
				send(ex, 200, "text/plain; charset=UTF-8", monitor(agents.get(value(f, "agt_id", "agent01"))));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private Map<String, Object> api(String call, Map<String, String> f) {
		Agent agent = agents.get(value(f, "agt_id", ""));
		if (agent == null) {
			return code("SE0001");
		}
		RSA rsa = new RSA();
		Map<String, Object> m = code("SS0001");
		if ("/key/init".equals(call)) {
			String agtR = value(f, "agt_r", "");
			agent.ecc = new ECC();
			agent.ecc.GenKey(EC_TYPE);
			agent.serR = Hex.encode(new PRNG().Generate_HASHDRBG(16));
			m.put("ser_r", agent.serR);
			m.put("ser_s", rsa.SSA_Sign(bytes(agtR), rsaPrivate(serverKey)));
			m.put("ser_m", hmac(agtR, agent.secky));
			m.put("ser_pu", agent.ecc.get_Pubkey());
			return m;
		}
		if ("/key/create".equals(call)) {
			ECC ecc = agent.ecc;
			agent.ecc = null;
			if (ecc == null || !rsa.SSA_Verify(bytes(agent.serR), agent.rsaPublic, value(f, "agt_s", ""))
					|| !hmac(agent.serR, agent.secky).equals(value(f, "agt_m", ""))) {
				return code("SE0002");
			}
			byte[] calculateKey = ecc.ECDH_CalculateKey(ecc.get_Prikey(), value(f, "agt_pu", ""));
			if (calculateKey == null) {
				return code("SE0002");
			}
			agent.key = new SecretKey(calculateKey, new PRNG().Generate_HASHDRBG(32));
			return m;
		}
		if (agent.key == null) {
			return code("SE0001");
		}
		String req = decrypt(agent, value(f, "data", ""));
		if (req == null || !hmac(req, agent.key.getMacKey()).equals(value(f, "sign", ""))) {
			return code("SE0002");
		}
		Map<String, Object> json = req.startsWith("{") ? JsonParse.parse(req) : new HashMap<String, Object>();
		String answer;
		if (call.startsWith("/log/")) {
			logs.add(call + " " + agent.id + " " + req);
			System.out.println("[SSO stand-in] " + call + " " + agent.id + " " + req);
			answer = "recorded";
		} else if ("/token/create".equals(call)) {
			String userId = String.valueOf(json.get("user_id"));
			String[] user = user(userId);
			answer = token(userId, json.containsKey("user_nm") ? String.valueOf(json.get("user_nm")) : user[1],
					json.containsKey("user_data") ? String.valueOf(json.get("user_data")) : user[2]);
		} else if ("/user/info".equals(call)) {
			String[] user = tokens.get(String.valueOf(json.get("pni_token")));
			if (user == null) {
				return code("SE0003");
			}
			answer = userJson("SS0001", user);
		} else if ("/login/check".equals(call)) {
			String[] user = tokens.get(json.containsKey("pni_token") ? String.valueOf(json.get("pni_token")) : req);
			Map<String, Object> check = new LinkedHashMap<String, Object>();
			check.put("code", user == null ? "SE0003" : "SS0001");
			check.put("data", user == null ? "token not found" : user[0]);
			answer = JSONValue.toJSONString(check);
		} else if ("/policy/info".equals(call)) {
			answer = data.getProperty("policy." + req);
			if (answer == null) {
				return code("SE0005");
			}
		} else if ("/agent/list".equals(call)) {
			List<Object> list = new ArrayList<Object>();
			for (Agent a : agents.values()) {
				if ("ALL".equals(req) || a.id.equals(req)) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("agt_id", a.id);
					item.put("agt_url", a.url);
					list.add(item);
				}
			}
			answer = JSONValue.toJSONString(list);
		} else if ("/auth/check".equals(call)) {
			String userId = String.valueOf(json.get("user_id"));
			String[] user = user(userId);
			if (user[0] == null || !user[0].equals(json.get("user_pwd"))) {
				return code("SE0004");
			}
			answer = userJson("SS0001", new String[] {userId, user[1], user[2]});
		} else {
			return code("SE0006");
		}
		m.put("data", encrypt(agent, answer));
		m.put("sign", hmac(answer, agent.key.getMacKey()));
		return m;
	}

	/** The login page: user id and password, then pni_data posted back to the agent's spLoginData. */
	private void login(HttpExchange ex, Map<String, String> f) throws IOException {
		Agent agent = agents.get(value(f, "agt_id", ""));
		if (agent == null || agent.key == null) {
			send(ex, 200, "text/html; charset=UTF-8", "<html><body>Unknown agent</body></html>");
			return;
		}
		String message = "";
		if (f.containsKey("user_id")) {
			String[] user = user(f.get("user_id"));
			if (user[0] != null && user[0].equals(f.get("user_pwd"))) {
				String source = value(f, "agt_r", "") + ";" + token(f.get("user_id"), user[1], user[2]);
				Map<String, String> post = new LinkedHashMap<String, String>();
				post.put("pni_data", encrypt(agent, source + "^" + hmac(source, agent.key.getMacKey())));
				send(ex, 200, "text/html; charset=UTF-8", autoPost(value(f, "agt_url", "") + ACTION + "?pname=spLoginData", post));
				return;
			}
			message = "<p class=\"error\">Wrong user id or password</p>";
		}
		send(ex, 200, "text/html; charset=UTF-8", "<html><body><h1>PassNi SSO (stand-in) login</h1>" + message
				+ "<form method=\"post\" action=\"" + CONTEXT + "/login\">" + hidden(f, "agt_id", "agt_url", "agt_r")
				+ "User id <input name=\"user_id\"> Password <input type=\"password\" name=\"user_pwd\"> <input type=\"submit\" value=\"Log in\"></form>"
				+ "</body></html>");
	}

	/** Logout: the token (token^HMAC, encrypted) is verified and ended, then the browser goes to spLogoutData. */
	private void logout(HttpExchange ex, Map<String, String> f) throws IOException {
		Agent agent = agents.get(value(f, "agt_id", ""));
		String token = agent == null || agent.key == null ? null : verifiedToken(agent, value(f, "pni_token", ""));
		if (token == null) {
			send(ex, 200, "text/html; charset=UTF-8", "<html><body>Logout refused: token not verified</body></html>");
			return;
		}
		tokens.remove(token);
		ex.getResponseHeaders().set("Location", value(f, "agt_url", "") + ACTION + "?pname=spLogoutData");
		send(ex, 302, "text/plain", "");
	}

	/** The self-service pages show what they received; loginAfter decrypts and verifies the token. */
	private void self(HttpExchange ex, String path, Map<String, String> f) throws IOException {
		StringBuilder page = new StringBuilder("<html><body><h1>PassNi SSO (stand-in) self service " + esc(path) + "</h1><ul>");
		for (Map.Entry<String, String> e : f.entrySet()) {
			page.append("<li>").append(esc(e.getKey())).append(" = ").append(esc(e.getValue())).append("</li>");
		}
		page.append("</ul>");
		Agent agent = agents.get(value(f, "agt_id", ""));
		if ("/self/loginAfter".equals(path) && agent != null && agent.key != null) {
			String token = verifiedToken(agent, value(f, "pni_token", ""));
			String[] user = token == null ? null : tokens.get(token);
			page.append("<p>token ").append(token == null ? "not verified" : "verified, user " + (user == null ? "unknown" : esc(user[0]))).append("</p>");
		}
		send(ex, 200, "text/html; charset=UTF-8", page.append("</body></html>").toString());
	}

	/** Sends the agent the encrypted challenge and reads the answer: code, status, verified. */
	public String monitor(Agent agent) {
		if (agent == null || agent.key == null) {
			return "SE0001";
		}
		String nonce = Hex.encode(new PRNG().Generate_HASHDRBG(16));
		IOConnectUtil io = new IOConnectUtil();
		io.connectServer("N", agent.url + "?pname=spMntrng", "challenge=" + encrypt(agent, nonce + "^" + hmac(nonce, agent.key.getMacKey())));
		String answer = io.getResponseData();
		int dot = answer.indexOf('.');
		if (!"".equals(io.getErrorCode()) || dot < 0) {
			return io.getErrorCode() + answer;
		}
		String status = decrypt(agent, answer.substring(dot + 1));
		int caret = status == null ? -1 : status.lastIndexOf('^');
		boolean verified = caret > 0 && hmac(status.substring(0, caret), agent.key.getMacKey()).equals(status.substring(caret + 1))
				&& status.contains("\"challenge\":\"" + nonce + "\"");
		return answer.substring(0, dot) + "\n" + (caret > 0 ? status.substring(0, caret) : "") + "\nverified " + (verified ? "Y" : "N");
	}

	private String verifiedToken(Agent agent, String encrypted) {
		String source = decrypt(agent, encrypted);
		String[] parts = source == null ? new String[0] : source.split("\\^");
		return parts.length == 2 && hmac(parts[0], agent.key.getMacKey()).equals(parts[1]) ? parts[0] : null;
	}

	private String token(String userId, String name, String userData) {
		String token = Hex.encode(new PRNG().Generate_HASHDRBG(16));
		tokens.put(token, new String[] {userId, name == null ? "" : name, userData == null ? "" : userData});
		return token;
	}

	/** {password, name, user data} of a held user; nulls for an unknown one. */
	private String[] user(String userId) {
		String entry = data.getProperty("user." + userId);
		return entry == null ? new String[3] : entry.split(",", 3);
	}

	private static String userJson(String code, String[] user) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("user_id", user[0]);
		m.put("user_nm", user[1]);
		m.put("user_data", user[2]);
		return JSONValue.toJSONString(m);
	}

	private String encrypt(Agent agent, String text) {
		return pnicc.BCipher_Encrypt(ALGORITHM, bytes(text), agent.key.getKey(), agent.key.getIv());
	}

	private String decrypt(Agent agent, String hex) {
		byte[] plain = pnicc.BCipher_Decrypt(ALGORITHM, hex, agent.key.getKey(), agent.key.getIv());
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}

	private String hmac(String text, byte[] key) {
		return Hex.encode(pnicc.GenHMAC(DIGEST, bytes(text), key));
	}

	private byte[] certificate(PublicKey subjectKey, String subject, Date notBefore, Date notAfter) throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=PassNi SSO"),
				new BigInteger(64, new java.security.SecureRandom()), notBefore, notAfter, new X500Name(subject), subjectKey);
		return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(serverKey.getPrivate()))).getEncoded();
	}

	private static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	private static String rsaPrivate(KeyPair pair) {
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
		BigInteger[] v = {k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(),
				k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()};
		StringBuilder s = new StringBuilder();
		for (BigInteger b : v) {
			s.append(s.length() == 0 ? "" : "^").append(b.toString(16));
		}
		return s.toString();
	}

	private static Map<String, Object> code(String code) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		return m;
	}

	private static String autoPost(String action, Map<String, String> fields) {
		StringBuilder s = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + esc(action) + "\">");
		for (Map.Entry<String, String> e : fields.entrySet()) {
			s.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
		}
		return s.append("<noscript><input type=\"submit\" value=\"Continue\"></noscript></form></body></html>").toString();
	}

	private static String hidden(Map<String, String> f, String... names) {
		StringBuilder s = new StringBuilder();
		for (String name : names) {
			s.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(esc(value(f, name, ""))).append("\">");
		}
		return s.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String value(Map<String, String> f, String name, String defaultValue) {
		String v = f.get(name);
		return v == null ? defaultValue : v;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), bytes(text));
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			body.write(b, 0, n);
		}
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String part : ((query == null ? "" : query) + "&" + new String(body.toByteArray(), StandardCharsets.UTF_8)).split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				f.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
			}
		}
		return f;
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = bytes(text);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
