package testcenter.harness;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One Jetty for the whole test suite: the real web application (src/main/webapp and its web.xml,
 * laid out as the war lays it: WEB-INF/classes and the licence stand-in WEB-INF/lisr) on a free
 * localhost port, on the MariaDB that scripts/db.sh starts.
 *
 * The licence check runs at start (SimpleWorkflowInitServlet -> AppInitializer) and refuses, as in
 * the started program. {@link #start()} then performs the loading steps that AppInitializer.initialize
 * runs after a valid licence, by calling AppInitializer's own steps in the same order.
 */
public final class AppServer {

	/** AppInitializer.initialize's steps after checkLicense, in its order. */
	static final String[] LOADING_STEPS = { "initLog4j", "loadI18n", "initTcModuleControl",
			"loadTesterProperties", "loadTestCenterConfig", "loadScmConfig", "initDatabase", "initWorkflow" };

	private static Server server;
	private static WebAppContext context;
	private static String base;
	private static File webRoot;

	private AppServer() {
	}

	/** Starts the application once for the suite; later calls return the same base URL. */
	public static synchronized String start() throws Exception {
		if (server != null)
			return base;
		webRoot = layOutWebapp();
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		context = new WebAppContext();
		context.setContextPath("/");
		context.setResourceBase(webRoot.getAbsolutePath());
		context.setParentLoaderPriority(true);
		context.setConfigurationClasses(new String[] { "org.eclipse.jetty.webapp.WebInfConfiguration",
				"org.eclipse.jetty.webapp.WebXmlConfiguration", "org.eclipse.jetty.webapp.MetaInfConfiguration",
				"org.eclipse.jetty.webapp.FragmentConfiguration", "org.eclipse.jetty.plus.webapp.EnvConfiguration",
				"org.eclipse.jetty.plus.webapp.PlusConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration",
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration" });
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		context.setAttribute("org.eclipse.jetty.server.webapp.WebInfIncludeJarPattern", "^$");
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		loadBehindLicence();
		return base;
	}

	/** The web application's real path, as getRealPath("") gives it. */
	public static File webRoot() {
		return webRoot;
	}

	private static void loadBehindLicence() throws Exception {
		Class<?> c;
		try {
			c = Class.forName("com.lormeria.cbod.bootstrap.AppInitializer");
		} catch (ClassNotFoundException e) {
			return;
		}
		Object initializer = c.getDeclaredConstructor().newInstance();
		String realPath = context.getServletContext().getRealPath("");
		for (String step : LOADING_STEPS) {
			Method m = c.getDeclaredMethod(step, String.class);
			m.setAccessible(true);
			m.invoke(initializer, realPath);
		}
	}

	/** Copies src/main/webapp to target/harness-webapp, with the compiled classes and the licence stand-in. */
	private static File layOutWebapp() throws IOException {
		Path src = Paths.get("src/main/webapp");
		Path dst = Paths.get(System.getProperty("testcenter.classes", "target/classes")).getParent().resolve("harness-webapp");
		copyTree(src, dst);
		Path classes = dst.resolve("WEB-INF/classes");
		if (!Files.exists(classes, java.nio.file.LinkOption.NOFOLLOW_LINKS))
			Files.createSymbolicLink(classes, Paths.get(System.getProperty("testcenter.classes", "target/classes")).toAbsolutePath());
		copyTree(Paths.get(System.getProperty("testcenter.native", "target/native")), dst);
		return dst.toFile();
	}

	private static void copyTree(Path from, Path to) throws IOException {
		if (!Files.exists(from))
			return;
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	/** A browser-like client with its own cookie (session). */
	public static Client client() throws Exception {
		return new Client(start());
	}

	/** The suite's administrator (user_table id 94000, access level 7), created once. */
	public static final int ADMIN_ID = 94000;

	/**
	 * A client logged in as the administrator through the Flex client's /login.do (adminLogin takes
	 * no licence seat), so that CheckSessionFilter lets its *.do requests through.
	 */
	public static Client admin() throws Exception {
		Client c = client();
		try (java.sql.Connection d = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
				java.sql.PreparedStatement ps = d.prepareStatement("INSERT IGNORE INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'suite_admin',?,1,7,-1)")) {
			ps.setInt(1, ADMIN_ID);
			ps.setString(2, com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", ADMIN_ID));
			ps.executeUpdate();
		}
		String r = c.post("/login.do", "oper", "adminLogin", "username", "suite_admin", "password", "pw", "language", "zh_CN", "isAutoLogin", "0");
		if (!r.contains("\"flag\":true"))
			throw new IllegalStateException("admin login refused: " + r);
		return c;
	}

	public static final class Client {
		private final String base;
		private String cookie;
		public int status;

		Client(String base) {
			this.base = base;
		}

		public String get(String path) throws IOException {
			return send("GET", path, null, null);
		}

		/** POSTs form fields given as name, value, name, value, ... */
		public String post(String path, String... fields) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			return send("POST", path, "application/x-www-form-urlencoded; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		}

		public String send(String method, String path, String contentType, byte[] body) throws IOException {
			return new String(sendRaw(method, path, contentType, body), StandardCharsets.UTF_8);
		}

		public byte[] sendRaw(String method, String path, String contentType, byte[] body) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setRequestMethod(method);
			if (cookie != null)
				c.setRequestProperty("Cookie", cookie);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			status = c.getResponseCode();
			String set = c.getHeaderField("Set-Cookie");
			if (set != null)
				cookie = set.split(";", 2)[0];
			try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
				return in == null ? new byte[0] : in.readAllBytes();
			}
		}
	}
}
