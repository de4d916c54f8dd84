/*
 * Stand-in for the shop's backend server, which can't be had here: a small working replacement
 * on the JDK's HTTP server. It listens on 127.0.0.1 at the ports the app's URLs name (80, 8080 and
 * 443 with the self-signed key in stubs/server.jks); stubs/hosts maps the app's host names to
 * 127.0.0.1. Every reply is computed from the Store and the request.
 */
package com.mileza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/** What a route answers: a JSON object or array, a String, or raw bytes. */
	public interface Route {
		Object handle(Request request) throws Exception;
	}

	/** A reply with another status than 200. */
	public static class Status extends RuntimeException {
		final int code;

		public Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static boolean started;
	/** While true the server takes each request and closes it unanswered. */
	public static volatile boolean offline;
	public static final Store store = new Store();

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			CoreRoutes.register();
			HomeRoutes.register();
			GoodsRoutes.register();
			CartRoutes.register();
			AccountRoutes.register();
			MessageRoutes.register();
			ShopRoutes.register();
			ShelfRoutes.register();
			IncomeRoutes.register();
			DiscoverRoutes.register();
			HttpHandler handler = StandInServer::dispatch;
			for (int port : new int[] { 80, 8080 }) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				server.createContext("/", handler);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("the backend stand-in could not start", e);
		}
	}

	/**
	 * Registers a route. Keys: "/path/file.php?op=name" for the app's API modules,
	 * "/path/index.php?act=a&op=b" for the mobile site's API, or a path prefix ending in "/"
	 * ("/addtocart/android/") whose remaining segments are the request's arguments.
	 */
	public static void on(String key, Route route) {
		routes.put(key, route);
	}

	private static void dispatch(HttpExchange exchange) {
		try {
			if (offline) {
				exchange.close();
				return;
			}
			Request request = new Request(exchange);
			Route route = find(request);
			int status = 200;
			Object reply;
			if (route == null) {
				status = 404;
				reply = "no route " + request.path;
			} else {
				try {
					synchronized (store) {
						reply = route.handle(request);
					}
				} catch (Status s) {
					status = s.code;
					reply = s.getMessage();
				}
			}
			byte[] body = reply instanceof byte[] ? (byte[]) reply
					: String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type",
					reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	private static Route find(Request request) {
		Route route = routes.get(request.path + "?op=" + request.param("op"));
		if (route == null) {
			// A form's own "op" field (updateshopsettings) hides the URL's.
			route = routes.get(request.path + "?op=" + request.query.get("op"));
		}
		if (route == null) {
			route = routes.get(request.path + "?act=" + request.param("act") + "&op=" + request.param("op"));
		}
		if (route == null) {
			route = routes.get(request.path);
		}
		String path = request.path;
		if (route == null && path.endsWith("/")) {
			// A prefix route's own path, with no arguments after it.
			route = routes.get(path);
		}
		while (route == null && path.lastIndexOf('/') > 0) {
			path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
			route = routes.get(path);
			if (route != null) {
				request.args = request.path.substring(path.length()).split("/");
			}
		}
		return route;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/server.jks")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
