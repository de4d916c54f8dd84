/*
 * Reads and changes the StandInServer store's collections by reflection, passing data in and out
 * as JSON text or plain values. list copies a collection into an org.json array through its text;
 * add and set change the store's own objects in place.
 */
package com.mileza.ui;

import com.mileza.standin.StandInServer;
import com.mileza.standin.Store;

import org.json.JSONArray;

/**
 * The stand-in's store read and extended as JSON text. Its fastjson objects belong to the test's
 * class loader, not the sandbox's, so they are only reached by reflection (a direct call would tie
 * the sandbox's fastjson classes to the outer ones).
 */
class StoreJson {

	static JSONArray list(String name) throws Exception {
		return new JSONArray(collection(name).toString());
	}

	/** Adds an item, given as JSON text, to a collection. */
	static void add(String name, String item) throws Exception {
		Object list = collection(name);
		// Loading JSON through the list's own class loader makes parseObject build an object of
		// the same classes the list holds.
		Class<?> json = list.getClass().getClassLoader().loadClass("com.alibaba.fastjson.JSON");
		list.getClass().getMethod("add", Object.class).invoke(list,
				json.getMethod("parseObject", String.class).invoke(null, item));
	}

	/** Sets a field of the items of a collection whose field has the value. */
	static void set(String name, String field, String value, String key, Object newValue) throws Exception {
		for (Object item : (Iterable<?>) collection(name)) {
			// Items without the field give null and never match; every matching item is changed,
			// not just the first.
			if (value.equals(item.getClass().getMethod("getString", String.class).invoke(item, field))) {
				item.getClass().getMethod("put", String.class, Object.class).invoke(item, key, newValue);
			}
		}
	}

	private static Object collection(String name) throws Exception {
		return Store.class.getMethod("list", String.class).invoke(StandInServer.store, name);
	}
}
