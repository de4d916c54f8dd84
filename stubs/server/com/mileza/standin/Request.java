/*
 * Part of the backend stand-in (see StandInServer): one request, with its query, form or JSON
 * parameters and the user its token names.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Request {

	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	/** The URL's own query parameters (a form field may have the same name as one of them). */
	public final Map<String, String> query = new HashMap<String, String>();
	public final Map<String, String> headers = new HashMap<String, String>();
	/** The raw body, for JSON posts and uploads. */
	public final byte[] body;
	/** Path segments after a prefix route's key. */
	public String[] args = new String[0];

	Request(HttpExchange exchange) throws Exception {
		method = exchange.getRequestMethod();
		host = exchange.getRequestHeaders().getFirst("Host");
		path = exchange.getRequestURI().getRawPath();
		for (String name : exchange.getRequestHeaders().keySet()) {
			headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		}
		parse(exchange.getRequestURI().getRawQuery());
		query.putAll(params);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		body = out.toByteArray();
		String type = headers.getOrDefault("content-type", "");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8));
		} else if (type.startsWith("application/json") && body.length > 0) {
			JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
			for (String key : json.keySet()) {
				params.put(key, json.getString(key));
			}
		}
	}

	private void parse(String query) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(key, value);
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	/** A field of the posted body; null when it came only in the URL's query. */
	public String form(String name) {
		String value = params.get(name);
		return value != null && value.equals(query.get(name)) ? null : value;
	}

	/** The bytes of the uploaded file (the multipart field "file"), or null. */
	public byte[] file() {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.lastIndexOf("\r\n--");
		return part < 0 || end < start ? null : Arrays.copyOfRange(body, start, end);
	}

	public String arg(int index) {
		return index < args.length ? args[index] : null;
	}

	/** The user whose token the request carries (as the "token" parameter), or null. */
	public JSONObject user() {
		return StandInServer.store.userByToken(param("token"));
	}

	/** The user, or a refusal as the app's server answers a request without a valid login. */
	public JSONObject loggedIn() {
		JSONObject user = user();
		if (user == null) {
			throw new StandInServer.Status(200, Reply.fail("请先登录").toJSONString());
		}
		return user;
	}
}
