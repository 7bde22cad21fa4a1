package com.nortalia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in school server: a small replacement for the school site (www.school-site.example) and its
 * upload host (upload.example), which can't be had here. It listens on 127.0.0.1 only; the app reaches
 * it through the JVM's proxy setting (http.proxyHost / http.proxyPort, see useAsProxy), so the hosts
 * the code names stay as written. It answers only what the app calls:
 * - the login check (url_check's path): the account is looked up in data/accounts.txt, code 0 when the
 *   md5 of its password equals "pass";
 * - the photo upload (BookCityActivity.remoteUrl's path): the multipart form's image is stored in the
 *   upload folder and named back as imgUrl;
 * - lasted_version (upgradeserver's path): the newest version from data/version.properties;
 * - the apk download (/app_server/download/NAME): data/apk/NAME, or 304 when not modified since.
 */
public class SchoolServer implements HttpHandler {
	private final HttpServer server;
	private final File dataDir;
	private final File uploadDir;

	public SchoolServer(File dataDir, File uploadDir, int port) throws IOException {
		this.dataDir = dataDir;
		this.uploadDir = uploadDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SchoolServer server = new SchoolServer(new File("stubs/data"), new File("target/uploads"), port);
		System.out.println("stand-in school server on 127.0.0.1:" + server.getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		try {
			if (path.equals("/appLogin/applogindoCheckUser.action")) {
				check(exchange, new String(body, StandardCharsets.UTF_8));
			} else if (path.equals("/uploadImg/uploadImgdoAppUpload.action")) {
				upload(exchange, body);
			} else if (path.equals("/app_server/public/index.php")
					&& String.valueOf(exchange.getRequestURI().getRawQuery()).contains("nns_method=lasted_version")) {
				lastedVersion(exchange);
			} else if (path.startsWith("/app_server/download/")) {
				download(exchange, new File(new File(dataDir, "apk"), new File(path).getName()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void check(HttpExchange exchange, String form) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String account = fields.get("rawuser");
		String password = null;
		for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] words = line.trim().split("\\s+");
			if (words.length == 2 && !line.startsWith("#") && words[0].equals(account)) {
				password = words[1];
			}
		}
		String json;
		if (password == null) {
			json = "{\"code\":2,\"msg\":\"no such account\"}";
		} else if (!md5(password).equalsIgnoreCase(fields.get("pass"))) {
			json = "{\"code\":1,\"msg\":\"wrong password\"}";
		} else {
			json = "{\"code\":0,\"msg\":\"ok\"}";
		}
		sendJson(exchange, json);
	}

	private void upload(HttpExchange exchange, byte[] body) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		// ISO-8859-1 keeps each byte as one char, so the image bytes come back unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(boundary)) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameStart = part.indexOf("filename=\"");
			if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
				continue;
			}
			String filename = part.substring(nameStart + 10, part.indexOf('"', nameStart + 10));
			String content = part.substring(headerEnd + 4, part.length() - 2);
			uploadDir.mkdirs();
			File stored = new File(uploadDir, System.currentTimeMillis() + "-" + new File(filename).getName());
			Files.write(stored.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			sendJson(exchange, "{\"imgUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/uploadImg/files/" + stored.getName() + "\"}");
			return;
		}
		send(exchange, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
	}

	private void lastedVersion(HttpExchange exchange) throws IOException {
		Properties version = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "version.properties")),
				StandardCharsets.UTF_8);
		try {
			version.load(reader);
		} finally {
			reader.close();
		}
		sendJson(exchange, "{\"status\":0,\"msg\":\"ok\",\"data\":{\"version\":" + version.getProperty("version")
				+ ",\"version_name\":\"" + version.getProperty("version_name") + "\",\"force_version\":\""
				+ version.getProperty("force_version") + "\",\"download_url\":\"http://"
				+ exchange.getRequestHeaders().getFirst("Host") + "/app_server/download/"
				+ version.getProperty("apk") + "\"}}");
	}

	private void download(HttpExchange exchange, File apk) throws IOException {
		if (!apk.isFile()) {
			send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null && apk.lastModified() / 1000
				<= ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()) {
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
			return;
		}
		send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
