/*
 * Stand-in of the app's web services, for tests and the start on this machine. Plain JDK
 * (com.sun.net.httpserver), state in memory, seed data in stubs/server/data. It answers on
 * 127.0.0.1:80 and, with the self-signed key in stubs/server/keystore.p12, on 127.0.0.1:443;
 * stubs/hosts points every host name of the app at it, so the host of a request is ignored.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));
	static final File DATA = new File(DIR, "data");

	static final Map<String, Map<String, Object>> users = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, Map<String, Object>> members = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, Map<String, Object>> groups = Collections.synchronizedMap(new LinkedHashMap<>());
	static final List<Map<String, Object>> journeys = Collections.synchronizedList(new ArrayList<>());
	static final Map<String, Map<String, Object>> scores = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
	static final Map<String, Integer> pageClicks = Collections.synchronizedMap(new LinkedHashMap<>());
	static final Map<String, Integer> photoUploads = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Names of calls that fail once with HTTP 503, as a server that is down does; set by
	 * /stub/fail?name=, and /stub/failing?name= tells whether that call is still to come.
	 */
	static final Set<String> failing = Collections.synchronizedSet(new java.util.HashSet<>());
	/** For each name of call, whether the last one came over TLS; read by /stub/tls?name=. */
	static final Map<String, Boolean> overTls = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Files sent to the server, served back under /data/uploads/. */
	static final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:80 and :443");
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. The mark is a system property, so
	 * that it holds across the class loaders that load this class (one for each test sandbox).
	 */
	public static void start() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("stubserver.started") == null) {
				listen();
				System.setProperty("stubserver.started", "true");
			}
		}
	}

	private static void listen() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", StubServer::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "keystore.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::handle);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	/** One request: its host, path, and the values sent in the query, a form or a multipart body. */
	static class Call {
		String host, path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			Call call = read(exchange);
			String name = call.path.substring(call.path.lastIndexOf('/') + 1);
			boolean down = failing.remove(name);
			boolean forTests = call.path.startsWith("/stub/");
			if (!forTests) {
				overTls.put(name, exchange instanceof HttpsExchange);
			}
			Object reply = down ? null : forTests ? forTests(call, name) : Api.answer(call);
			if (down) {
				code = 503;
				body = "Service unavailable".getBytes(StandardCharsets.UTF_8);
			} else if (reply == null) {
				code = 404;
				body = json(error("unknown path " + call.path)).getBytes(StandardCharsets.UTF_8);
			} else if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = contentType(call.path);
			} else if (reply instanceof File) {
				body = Files.readAllBytes(((File) reply).toPath());
				type = contentType(((File) reply).getName());
			} else if (reply instanceof String) {
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
				type = ((String) reply).startsWith("<?xml") ? "text/xml; charset=utf-8"
						: ((String) reply).startsWith("{") ? type : "text/plain; charset=utf-8";
			} else {
				body = json(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = json(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The tests' own calls: /stub/fail, /stub/failing and /stub/tls, each of the call named. */
	private static String forTests(Call call, String path) {
		String name = call.get("name");
		if (path.equals("fail")) {
			return String.valueOf(failing.add(name));
		}
		return String.valueOf(path.equals("failing") ? failing.contains(name) : overTls.get(name));
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".gpx") || name.endsWith(".xml")) return "text/xml";
		return "application/octet-stream";
	}

	static Call read(HttpExchange exchange) throws IOException {
		Call call = new Call();
		String host = exchange.getRequestHeaders().getFirst("Host");
		call.host = host == null ? "localhost" : host;
		call.path = exchange.getRequestURI().getPath();
		form(exchange.getRequestURI().getRawQuery(), call.params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), call);
		} else {
			form(new String(body, StandardCharsets.ISO_8859_1), call.params);
		}
		return call;
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Call call) {
		byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || partStart >= body.length) {
				break;
			}
			byte[] part = Arrays.copyOfRange(body, partStart, next - 2);
			int headerEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
			String headers = new String(part, 0, headerEnd, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(part, headerEnd + 4, part.length);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				call.files.put(name, content);
			} else {
				call.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = map("status", "1");
		m.putAll(map(keysAndValues));
		return m;
	}

	static Map<String, Object> error(String message) {
		return map("status", "0", "error", message);
	}

	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(sep);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				sep = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String sep = "";
			for (Object o : (List<?>) value) {
				out.append(sep);
				write(o, out);
				sep = ",";
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') out.append('\\').append(c);
				else if (c == '\n') out.append("\\n");
				else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
				else out.append(c);
			}
			out.append('"');
		}
	}

	/** A number sent as text; 0 when it is none. */
	static double number(Object text) {
		try {
			return Double.parseDouble(String.valueOf(text).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static List<Object> list() {
		return new ArrayList<>();
	}

	static String text(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
