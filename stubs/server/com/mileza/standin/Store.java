/*
 * Part of the backend stand-in (see StandInServer): the in-memory store, seeded from
 * stubs/server/seed.json. Each top-level key of the seed is a collection (users, goods, ...);
 * reset() puts the seed back. Uploaded pictures are kept apart, by their path on the picture server.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class Store {

	private JSONObject data;
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private long nextId = 10000;

	public Store() {
		reset();
	}

	public synchronized void reset() {
		pictures.clear();
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/server/seed.json could not be read", e);
		}
	}

	public synchronized JSONObject root() {
		return data;
	}

	/** A collection of the store, made empty when the seed has none. */
	public synchronized JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The first item of a collection whose field has the value, or null. */
	public synchronized JSONObject find(String list, String field, Object value) {
		for (Object item : list(list)) {
			JSONObject object = (JSONObject) item;
			if (value != null && String.valueOf(value).equals(object.getString(field))) {
				return object;
			}
		}
		return null;
	}

	public JSONObject userByToken(String token) {
		return token == null || token.isEmpty() ? null : find("users", "token", token);
	}

	public synchronized long nextId() {
		return nextId++;
	}
}
