// Stand-in for the camera web service (Service.asmx, SOAP in .NET style) and the update server.
// A small HTTP server on 127.0.0.1 that keeps accounts, third-party identities and their cameras
// in memory, seeded from a data file (seed.properties beside this file). Runs point the app's
// host names at it with the JVM proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its
// port), so it sees absolute URLs and routes by path.
// Start: java server.CameraWebServer <port> [seed file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CameraWebServer {
	public static final String SEED = "stubs/server/seed.properties";
	private static final String NS = "http://127.0.0.1/";
	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String SCHEMA = "<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
			+ " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\">"
			+ "<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"ds\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"name\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"id\" type=\"xs:string\" minOccurs=\"0\" />"
			+ "<xs:element name=\"DevPwd\" type=\"xs:string\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:choice></xs:complexType></xs:element></xs:schema>";

	// account name -> password, e-mail; openid -> nickname; owner -> camera id -> {name, DevPwd}
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> emails = new HashMap<String, String>();
	private final Map<String, String> nicknames = new HashMap<String, String>();
	private final Map<String, Map<String, String[]>> accountCameras = new HashMap<String, Map<String, String[]>>();
	private final Map<String, Map<String, String[]>> identityCameras = new HashMap<String, Map<String, String[]>>();
	private final String version;
	private final File updateFile;
	private final boolean updateChunked;
	private HttpServer http;
	private ExecutorService executor;

	private CameraWebServer(File seedFile) throws IOException {
		Properties seed = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
			seed.load(in);
		}
		TreeSet<String> keys = new TreeSet<String>(seed.stringPropertyNames());
		for (String key : keys) {
			if (key.startsWith("account.")) {
				String[] v = seed.getProperty(key).split(",", -1);
				String name = key.substring("account.".length());
				passwords.put(name, v[0].trim());
				emails.put(name, v.length > 1 ? v[1].trim() : "");
				accountCameras.put(name, new LinkedHashMap<String, String[]>());
			} else if (key.startsWith("identity.")) {
				String openid = key.substring("identity.".length());
				nicknames.put(openid, seed.getProperty(key).trim());
				identityCameras.put(openid, new LinkedHashMap<String, String[]>());
			}
		}
		for (String key : keys) {
			if (key.startsWith("camera.")) {
				String owner = key.substring("camera.".length(), key.lastIndexOf('.'));
				String[] v = seed.getProperty(key).split(",", -1);
				Map<String, String[]> cameras = accountCameras.containsKey(owner)
						? accountCameras.get(owner) : identityCameras.get(owner);
				if (cameras == null) {
					throw new IOException("camera of unknown owner: " + key);
				}
				cameras.put(v[0].trim(), new String[] { v[1].trim(), v.length > 2 ? v[2].trim() : "" });
			}
		}
		version = seed.getProperty("update.ver", "1.0").trim();
		updateFile = new File(seedFile.getAbsoluteFile().getParentFile(), seed.getProperty("update.file", "update.apk").trim());
		updateChunked = Boolean.parseBoolean(seed.getProperty("update.chunked", "false").trim());
	}

	/** Starts a server seeded from SEED on 127.0.0.1:port (0 = a free port). */
	public static CameraWebServer start(int port) {
		return start(port, SEED);
	}

	private static CameraWebServer start(int port, String seedFile) {
		try {
			CameraWebServer server = new CameraWebServer(new File(seedFile));
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "CameraWebServer");
				t.setDaemon(true);
				return t;
			});
			server.http.setExecutor(server.executor);
			server.http.createContext("/", server::handle);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		CameraWebServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				args.length > 1 ? args[1] : SEED);
		System.out.println("CameraWebServer listening on 127.0.0.1:" + server.getPort());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.equals("/Service.asmx") && method.equals("POST")) {
				soap(exchange);
			} else if (path.equals("/Updates/7000/TMUK.xml") || path.equals("/Updates/7000/app.xml")) {
				String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><PnPCam><ver>" + escape(version)
						+ "</ver><downloadurl>http://127.0.0.1:" + getPort() + "/download/" + updateFile.getName()
						+ "</downloadurl></PnPCam>";
				send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/download/" + updateFile.getName()) && updateFile.isFile()) {
				send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(updateFile.toPath()), updateChunked);
			} else {
				send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private void soap(HttpExchange exchange) throws IOException {
		boolean soap12 = false;
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			soap12 = SOAP12.equals(envelope.getNamespaceURI());
			Element call = firstElement(firstElement(envelope, "Body"), null);
			if (call == null || !NS.equals(call.getNamespaceURI())) {
				throw new IllegalArgumentException("no method element in namespace " + NS);
			}
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element e = (Element) n;
					params.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
				}
			}
			String name = call.getLocalName();
			reply = answer(name, params);
			if (reply == null) {
				throw new IllegalArgumentException("unknown method " + name);
			}
			System.out.println("CameraWebServer: " + name + " -> " + (reply.startsWith("<") ? "DataSet" : reply));
			reply = "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + reply
					+ "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			String message = escape(String.valueOf(e.getMessage()));
			reply = soap12
					? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
							+ message + "</soap:Text></soap:Reason></soap:Fault>"
					: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + message + "</faultstring></soap:Fault>";
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + (soap12 ? SOAP12 : SOAP11)
				+ "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + reply
				+ "</soap:Body></soap:Envelope>";
		send(exchange, status, (soap12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8",
				xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The result of a web method computed from the state: a code or a DataSet, null for an unknown method. */
	private synchronized String answer(String method, Map<String, String> p) {
		switch (method) {
		case "Login2":
			return !passwords.containsKey(p.get("name")) ? "0" : passwords.get(p.get("name")).equals(p.get("pwd")) ? "1" : "2";
		case "OAuthQQ":
		case "OAuthsinaWeibo": {
			String openid = p.get("openid");
			if (isEmpty(openid)) {
				return "0";
			}
			boolean first = !nicknames.containsKey(openid);
			nicknames.put(openid, p.get("nickname") == null ? "" : p.get("nickname"));
			if (first) {
				identityCameras.put(openid, new LinkedHashMap<String, String[]>());
			}
			return first ? "47" : "5";
		}
		case "GetDevsList2":
			return dataSet(account(p.get("name"), p.get("pwd")));
		case "GetDevsList3":
			return dataSet(identityCameras.get(p.get("Openid")));
		case "AddDevs2":
			return add(account(p.get("user"), p.get("pwd")), p, "17");
		case "AddDevs3":
			return add(identityCameras.get(p.get("Openid")), p, "15");
		case "UpdateDevs2":
			return update(account(p.get("name"), p.get("pwd")), p.get("id"), p.get("name2"), p.get("DevPwd"));
		case "UpdateDevs3":
			return update(identityCameras.get(p.get("Openid")), p.get("id"), p.get("name"), p.get("DevPwd"));
		case "DeleteDevs2":
			return delete(accountCameras.get(p.get("user")), p.get("id"));
		case "OauthDeleteDevs":
			return delete(identityCameras.get(p.get("Openid")), p.get("id"));
		case "Register2": {
			String name = p.get("name");
			if (isEmpty(name) || isEmpty(p.get("pwd"))) {
				return "12";
			}
			if (passwords.containsKey(name)) {
				return "11";
			}
			passwords.put(name, p.get("pwd"));
			emails.put(name, p.get("email") == null ? "" : p.get("email"));
			accountCameras.put(name, new LinkedHashMap<String, String[]>());
			return "10";
		}
		case "UpdateUserPwd2": {
			String name = p.get("name");
			if (!passwords.containsKey(name) || isEmpty(p.get("newpwd"))) {
				return "32";
			}
			if (!passwords.get(name).equals(p.get("oldpwd"))) {
				return "31";
			}
			passwords.put(name, p.get("newpwd"));
			return "30";
		}
		default:
			return null;
		}
	}

	/** The cameras of an account, or null when the account is unknown or the password wrong. */
	private Map<String, String[]> account(String name, String pwd) {
		return passwords.containsKey(name) && passwords.get(name).equals(pwd) ? accountCameras.get(name) : null;
	}

	private static String add(Map<String, String[]> cameras, Map<String, String> p, String already) {
		String id = p.get("id");
		if (cameras == null || isEmpty(id)) {
			return "14";
		}
		if (cameras.containsKey(id)) {
			return already;
		}
		cameras.put(id, new String[] { p.get("name") == null ? "" : p.get("name"),
				p.get("DevPwd") == null ? "" : p.get("DevPwd") });
		return "16";
	}

	private static String update(Map<String, String[]> cameras, String id, String name, String devPwd) {
		if (cameras == null) {
			return "25";
		}
		String[] camera = cameras.get(id);
		if (camera == null) {
			return "23";
		}
		if (name != null) {
			camera[0] = name;
		}
		camera[1] = devPwd == null ? "" : devPwd;
		return "24";
	}

	private static String delete(Map<String, String[]> cameras, String id) {
		if (cameras == null) {
			return "22";
		}
		return cameras.remove(id) == null ? "20" : "21";
	}

	/** A .NET DataSet: the schema, then the diffgram holding one ds row a camera (empty for none). */
	private static String dataSet(Map<String, String[]> cameras) {
		StringBuilder sb = new StringBuilder(SCHEMA);
		sb.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
				+ " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
		if (cameras != null && !cameras.isEmpty()) {
			sb.append("<NewDataSet xmlns=\"\">");
			int row = 0;
			for (Map.Entry<String, String[]> camera : cameras.entrySet()) {
				sb.append("<ds diffgr:id=\"ds").append(row + 1).append("\" msdata:rowOrder=\"").append(row++).append("\">");
				column(sb, "name", camera.getValue()[0]);
				column(sb, "id", camera.getKey());
				column(sb, "DevPwd", camera.getValue()[1]);
				sb.append("</ds>");
			}
			sb.append("</NewDataSet>");
		}
		sb.append("</diffgr:diffgram>");
		return sb.toString();
	}

	private static void column(StringBuilder sb, String name, String value) {
		if (value.isEmpty()) {
			sb.append('<').append(name).append(" />");
		} else {
			sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
		}
	}

	private static Element firstElement(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		send(exchange, status, type, body, false);
	}

	/** chunked: the body goes without its length, as a server streaming a file sends it. */
	private static void send(HttpExchange exchange, int status, String type, byte[] body, boolean chunked) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, chunked ? 0 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
