/*
 * Gives tests the StandInServer store as maps and lists by calling its find, root and list methods
 * through one reflective helper, call.
 */
package com.mileza.ui;

import com.mileza.standin.StandInServer;

import java.util.List;
import java.util.Map;

/**
 * The stand-in's store as plain maps and lists. The store's fastjson classes belong to the test
 * JVM's loader and the app's to the sandbox's, so a test must not name them: the store is called
 * by reflection.
 */
public class Stored {

	/** The first item of a collection whose field has the value, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> find(String list, String field, Object value) {
		return (Map<String, Object>) call("find", new Class<?>[] { String.class, String.class, Object.class }, list, field, value);
	}

	/** The store's top-level object (the seed's keys). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> root() {
		return (Map<String, Object>) call("root", new Class<?>[0]);
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) call("list", new Class<?>[] { String.class }, name);
	}

	private static Object call(String method, Class<?>[] types, Object... args) {
		try {
			// The method is matched by name and exact parameter types on the store's runtime
			// class; a missing method or an exception thrown inside it surfaces as
			// IllegalStateException.
			return StandInServer.store.getClass().getMethod(method, types).invoke(StandInServer.store, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
