/*
 * Builds one shared install for every test class and starts it once. start copies src/main/webapp
 * into a temporary home, packs target/classes into a jar under WEB-INF/lib, and registers an agent
 * with a new SsoServer on two free ports. It then starts that server and deploys the web app in
 * Jetty, so the web app's own listener starts the agent. Each test class calls start in its setup,
 * and later calls return at once. The public static fields hold the server, the registered agent,
 * the web app context, the install folder and both base URLs for the tests to read.
 */
package com.peltetor;

import com.peltetor.stub.sso.SsoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One install for all tests: the SSO server stand-in registers the agent in a temporary folder and runs
 * on a free port; the web app runs in Jetty through its web.xml, so SSOListener starts the agent as the
 * host does. The web app shares the tests' classes (and so KeyStorage and AgentConfig).
 */
public final class AgentFixture {

	/**
	 * The running SSO server; tests read its recorded tokens and logs.
	 */
	public static SsoServer sso;
	/**
	 * The registered agent, whose key lets tests build data the agent accepts.
	 */
	public static SsoServer.Agent agent;
	/**
	 * Kept so StartStopTest can stop the web app and trigger its shutdown.
	 */
	public static WebAppContext webapp;
	public static File home;
	public static String agentUrl;
	public static String ssoUrl;
	private static Server jetty;

	/**
	 * Synchronized so that two test classes starting at once cannot build two installs.
	 */
	public static synchronized void start() throws Exception {
		// A set jetty means an earlier call already got this far, so the install and the ports are
		// reused.
		if (jetty != null) {
			return;
		}
		home = Files.createTempDirectory("passni-install").toFile();
		File web = new File(home, "webapp");
		copy(Paths.get("src/main/webapp"), web.toPath());
		// The jar name carries SsoServer.VERSION, so the copied web app finds the agent under the
		// name the registration expects.
		jar(Paths.get("target/classes"), new File(web, "WEB-INF/lib/passni-sso-agent-" + SsoServer.VERSION + ".jar"));
		// Both ports are picked before registering, because register writes them into the agent's
		// install.
		int ssoPort = freePort(), agentPort = freePort();
		sso = new SsoServer();
		// The arguments are: a certificate valid for 365 days, no password, and agent id agent01
		// at 127.0.0.1.
		agent = sso.register(home, web, "agent01", "127.0.0.1", ssoPort, agentPort, 365, null);
		sso.start("127.0.0.1", ssoPort);

		jetty = new Server(new InetSocketAddress("127.0.0.1", agentPort));
		// AnnotationConfiguration is added ahead of JettyWebXmlConfiguration so that annotated
		// classes in the web app are scanned as well as web.xml.
		Configuration.ClassList.setServerDefault(jetty).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
				"org.eclipse.jetty.annotations.AnnotationConfiguration");
		webapp = new WebAppContext(web.getPath(), SsoServer.AGENT_CONTEXT);
		// With parent-first loading, the test class path wins over the copied jar, so the web app
		// and the tests share singletons such as KeyStorage and AgentConfig.
		webapp.setParentLoaderPriority(true);
		// Only apache-jsp jars on the container class path are scanned, which brings in JSP
		// support.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		jetty.setHandler(webapp);
		jetty.start();
		agentUrl = "http://127.0.0.1:" + agentPort + SsoServer.AGENT_CONTEXT;
		ssoUrl = "http://127.0.0.1:" + ssoPort + SsoServer.CONTEXT;
	}

	/**
	 * Binding port 0 lets the system choose a free port, which is read and then released for the
	 * caller.
	 */
	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The relative path is resolved as a string, so the source and target file systems
				// need not match.
				Path target = to.resolve(from.relativize(p).toString());
				// Files.walk lists a folder before its contents, so each target folder exists
				// before its files are copied into it.
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// This copy does not replace existing files, which holds here because the
					// target folder is new.
					Files.copy(p, target);
				}
			}
		}
	}

	private static void jar(Path classes, File jar) throws IOException {
		// Creates WEB-INF/lib when it is missing.
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> paths = Files.walk(classes)) {
			for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
				// Zip entry names need '/', so the platform separator is replaced on Windows, for
				// example com\x\A.class becomes com/x/A.class.
				out.putNextEntry(new ZipEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
				Files.copy(p, out);
				out.closeEntry();
			}
		}
	}
}
