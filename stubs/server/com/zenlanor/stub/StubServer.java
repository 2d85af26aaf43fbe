package com.zenlanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlanor.meinvshow.MainConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in server for everything the app reaches over the network (show API, passport, pay,
 * statistics, push, ads). One HTTP server on the port of MainConfig.SERVER (this machine);
 * each area registers its paths here. Not a copy of any real server: it answers from its own
 * state so that the app's code can run.
 */
public final class StubServer {

	/** One request as a handler sees it. */
	public static final class Call {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final String body;
		/** The body's bytes as sent (for multipart uploads). */
		public byte[] raw;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out = new byte[0];

		Call(String method, String path, Map<String, String> query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** A query parameter (form decoded), or "" when absent. */
		public String param(String key) {
			String v = query.get(key);
			return v == null ? "" : v;
		}

		public void reply(String text) {
			out = text.getBytes(StandardCharsets.UTF_8);
		}

		public void reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.out = bytes;
		}
	}

	public interface Handler {
		void handle(Call call) throws Exception;
	}

	private static StubServer instance;

	private final HttpServer http;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();

	private StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
	}

	/** Starts the server once per process and returns it. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer(URI.create(MainConfig.SERVER).getPort());
				Areas.register(instance);
				instance.http.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return instance;
	}

	/** Answers a path (without query) with a handler. */
	public void on(String path, Handler handler) {
		routes.put(path, handler);
	}

	public static String url(String path) {
		return MainConfig.SERVER + path;
	}

	private void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> query = parseForm(uri.getRawQuery());
			byte[] raw = readAll(ex.getRequestBody());
			String body = new String(raw, StandardCharsets.UTF_8);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
				query.putAll(parseForm(body));
			}
			Call call = new Call(ex.getRequestMethod(), uri.getPath(), query, body);
			call.raw = raw;
			Handler h = routes.get(uri.getPath());
			if (h == null) {
				call.reply(404, "text/plain", ("no stand-in for " + uri.getPath()).getBytes(StandardCharsets.UTF_8));
			} else {
				try {
					h.handle(call);
				} catch (Exception e) {
					e.printStackTrace();
					call.reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
			ex.getResponseHeaders().set("Content-Type", call.type);
			ex.sendResponseHeaders(call.status, call.out.length == 0 ? -1 : call.out.length);
			OutputStream os = ex.getResponseBody();
			os.write(call.out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				map.put(k, v);
			}
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
