package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the event's content server, which can't be reached from here. It serves the
 * files of a folder by host and path (root/host/path, a path ending in "/" serving the file
 * "index" there) with Last-Modified, answers If-Modified-Since with 304 and HEAD with the headers
 * alone, pages a JSON "news" list by the query's starting and limit (newsIsLast true on the last
 * page), and records the registration ids POSTed to /token_android.php. The app's host names reach
 * it through stubs/hosts, given to the JVM as -Djdk.net.hosts.file.
 */
public final class ContentServer {

	private final HttpServer server;
	private final File root;
	private final List<String> registrations = Collections.synchronizedList(new ArrayList<String>());

	private ContentServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves root on 127.0.0.1:80, the port of the app's addresses. */
	public static ContentServer start(File root) throws IOException {
		return new ContentServer(root, 80);
	}

	public void stop() {
		server.stop(0);
	}

	/** The registration ids POSTed to /token_android.php, oldest first. */
	public List<String> registrations() {
		return new ArrayList<String>(registrations);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			if ("POST".equals(exchange.getRequestMethod())) {
				if (!path.equals("/token_android.php")) {
					send(exchange, 404, null);
					return;
				}
				String regId = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "regId");
				if (regId == null) {
					send(exchange, 400, null);
					return;
				}
				registrations.add(regId);
				System.out.println("ContentServer: registration id " + regId);
				send(exchange, 200, new byte[0]);
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			File file = new File(new File(root, host), path.endsWith("/") ? path + "index" : path);
			if (!file.isFile()) {
				send(exchange, 404, null);
				return;
			}
			long modified = file.lastModified() / 1000 * 1000;
			exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
			String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			if (since != null && httpDate().parse(since).getTime() >= modified) {
				send(exchange, 304, null);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String limit = param(query, "limit");
			if (limit != null) {
				body = page(body, param(query, "starting"), Integer.parseInt(limit));
			}
			send(exchange, 200, "HEAD".equals(exchange.getRequestMethod()) ? null : body);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, null);
		}
	}

	/** The slice of the news list from starting, limit items long. */
	private static byte[] page(byte[] body, String starting, int limit) throws Exception {
		JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
		JSONArray news = json.getJSONArray("news");
		int from = starting == null ? 0 : Integer.parseInt(starting);
		JSONArray slice = new JSONArray();
		for (int i = from; i < Math.min(news.length(), from + limit); i++) {
			slice.put(news.get(i));
		}
		json.put("news", slice);
		json.put("newsIsLast", String.valueOf(from + limit >= news.length()));
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The last value of name in a query or form body, or null. */
	private static String param(String query, String name) {
		String value = null;
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					value = URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return value;
	}

	private static SimpleDateFormat httpDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}
}
