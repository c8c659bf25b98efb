// Stands in for the app's backend (the DBBaseInfoService SOAP service and its download host):
// a JDK HttpServer on 127.0.0.1 answering from stubs/server/data.json and serving stubs/server/files/.
package carshow.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each method answers from data.json's entry of the same name: an array gives the rows whose fields
 * equal those of the request's RequestObjectList[0] (fields a row lacks are not compared), an
 * object or string is sent as the result as it is. "${base}" in the data stands for this server's
 * http://127.0.0.1:PORT. The sending methods answer Success with an empty Body unless data.json
 * names them; any other method gets a SOAP fault. Every call's inputParam is recorded.
 */
public class BackendServer {
	/**
	 * These methods need no entry in data.json: when one is missing, reply() answers them with a
	 * Success of "1" and an empty Body instead of failing.
	 */
	private static final Set<String> SENDERS = Set.of("SendUserEquipment", "SendUserDostring", "SendSurvey", "SendAPPGameResult");
	private final HttpServer server;
	/**
	 * Maps a method name to its recorded inputParam strings. The lists are synchronized because
	 * handlers add to them while received() may copy them from another thread.
	 */
	private final Map<String, List<String>> received = new ConcurrentHashMap<>();

	private BackendServer(int port) throws IOException {
		// Port 0 binds any free port, which port() then reports; the backlog 0 takes the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/DBBaseInfoService.svc", this::soap);
		server.createContext("/files/", this::file);
		server.createContext("/bluetooth/", new NagrandHandler());
		server.start();
	}

	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The SOAP endpoint, for the system property carshow.service.url. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/DBBaseInfoService.svc";
	}

	/** The inputParam strings sent to this method, oldest first. */
	public List<String> received(String method) {
		List<String> list = received.get(method);
		// Returns a copy, so later calls do not change a list the caller already holds; a method
		// never called gives an empty list.
		return list == null ? new ArrayList<String>() : new ArrayList<>(list);
	}

	public void stop() {
		server.stop(0);
	}

	private void soap(HttpExchange ex) throws IOException {
		String method = "", result;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
			// Takes the first Body in any namespace and skips non-element children such as
			// whitespace text. A request with no Body, or a Body with no element, fails with a
			// NullPointerException here or on the next call, and the catch below turns that into a
			// fault.
			Node call = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
			while (call != null && call.getNodeType() != Node.ELEMENT_NODE)
				call = call.getNextSibling();
			method = call.getLocalName();
			NodeList in = ((Element) call).getElementsByTagNameNS("*", "inputParam");
			String param = in.getLength() > 0 ? in.item(0).getTextContent() : "";
			// The parameter is recorded before reply() runs, so calls that end in a fault are
			// recorded too.
			received.computeIfAbsent(method, k -> Collections.synchronizedList(new ArrayList<String>())).add(param);
			String json = reply(method, param);
			// The JSON is sent as escaped text inside MethodResult, wrapped in MethodResponse in
			// the tempuri.org namespace.
			result = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + escape(json)
					+ "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			// Any failure becomes status 500 with a Client fault. HttpTransportSE still reads the
			// body for status 500. If parsing failed before the method name was known, the
			// faultstring starts with ": ".
			status = 500;
			result = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(method + ": " + e)
					+ "</faultstring></s:Fault>";
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(ex, status, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ result + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private String reply(String method, String param) throws Exception {
		// The file is read again on every call, so edits to the data take effect without
		// restarting the server.
		String path = System.getProperty("carshow.backend.data", "stubs/server/data.json");
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		// The placeholder is replaced in the raw text before parsing, so it can appear inside any
		// string value.
		JSONObject data = new JSONObject(text.replace("${base}", "http://127.0.0.1:" + port()));
		if (!data.has(method)) {
			if (!SENDERS.contains(method))
				throw new IllegalArgumentException("unknown method");
			return new JSONObject().put("Success", "1").put("Body", new JSONArray()).toString();
		}
		Object entry = data.get(method);
		if (!(entry instanceof JSONArray))
			return entry.toString();
		// inputParam must itself be a JSON object, or this throws and the call gets a fault. If
		// RequestObjectList is missing or its first item is not an object, query is null and every
		// row is returned.
		JSONArray list = new JSONObject(param).optJSONArray("RequestObjectList");
		JSONObject query = list == null ? null : list.optJSONObject(0);
		JSONArray rows = (JSONArray) entry, body = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			boolean match = true;
			for (Iterator<String> keys = query == null ? Collections.<String>emptyIterator() : query.keys(); keys.hasNext();) {
				String key = keys.next();
				// Only keys present in both are compared. For example, the query
				// {"Id":"3","Type":"a"} matches the row {"Id":"3"}, because Type is absent from
				// that row, but it does not match the row {"Id":"4"}.
				if (row.has(key) && !row.getString(key).equals(query.getString(key)))
					match = false;
			}
			if (match)
				body.put(row);
		}
		return new JSONObject().put("Success", "1").put("Body", body).toString();
	}

	private void file(HttpExchange ex) throws IOException {
		Path root = Paths.get("stubs/server/files").toAbsolutePath().normalize();
		// Paths resolve against the working directory. Normalizing and then checking
		// startsWith(root) sends any path that climbs out with ".." to the 404 below.
		Path path = root.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
		if (!path.startsWith(root) || !Files.isRegularFile(path)) {
			send(ex, 404, new byte[0]);
			return;
		}
		// The type is guessed from the file name alone; unknown extensions fall back to
		// octet-stream.
		String type = URLConnection.guessContentTypeFromName(path.toString());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		send(ex, 200, Files.readAllBytes(path));
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		// In HttpServer a length of -1 means no body, while 0 would mean a chunked body of any
		// length.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities added afterwards are not escaped a
		// second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws IOException {
		// Without an argument the server listens on port 8081.
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Backend stand-in: " + backend.url() + " (files: http://127.0.0.1:" + backend.port() + "/files/)");
	}
}
