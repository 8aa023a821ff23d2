/*
 * Stand-in (not the real service): the base of the small HTTP servers in stubs/ that replace the servers
 * this app talks to (the maker's server, Facebook's Graph API, Flickr's API), which can't be had here.
 * It listens on 127.0.0.1 only, serves the files that a test or run puts in it, and hands every other
 * request to the subclass.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class StandInServer {

	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					byte[] body = readAll(exchange.getRequestBody());
					// Repeated slashes count as one, as on common web servers.
					String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
					byte[] file = files.get(path);
					// Only GET is answered from the put files; a HEAD request for such a path
					// falls through to handle and gets a 404 unless the subclass answers it,
					// unlike common web servers.
					if (file != null && "GET".equals(exchange.getRequestMethod())) {
						// Files go out with no Content-Type header, where a web server would name
						// the content's type.
						reply(exchange, 200, file);
					} else if (!StandInServer.this.handle(exchange, path, body)) {
						reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** The address of this server, ending with a slash: http://127.0.0.1:port/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Serves {@code content} at {@code path} (which starts with a slash) from now on. */
	public void put(String path, byte[] content) {
		files.put(path, content);
	}

	public byte[] get(String path) {
		return files.get(path);
	}

	public void stop() {
		server.stop(0);
	}

	/** Answers a request that no put file matched; returns false for a 404. */
	protected boolean handle(HttpExchange exchange, String path, byte[] body) throws IOException {
		return false;
	}

	protected static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	protected static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The fields of a request: its query, then its body, either URL-encoded or multipart/form-data.
	 * Values are the raw bytes (a multipart file part keeps its content).
	 */
	protected static Map<String, byte[]> fields(HttpExchange exchange, byte[] body) {
		Map<String, byte[]> fields = new LinkedHashMap<String, byte[]>();
		addUrlEncoded(fields, exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote(boundary))) {
				int headerEnd = part.indexOf("\r\n\r\n");
				int nameAt = part.indexOf("name=\"");
				if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
					continue;
				}
				String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
				String value = part.substring(headerEnd + 4, part.length() - 2);
				fields.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			}
		} else if (body.length > 0) {
			addUrlEncoded(fields, new String(body, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void addUrlEncoded(Map<String, byte[]> fields, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			fields.put(name, value.getBytes(StandardCharsets.UTF_8));
		}
	}

	protected static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
