/*
 * Bean pairing a display key with a string id, both stored unchanged and null until set.
 */
package com.mileza.module;

/**
 * 收支明细的一个筛选分类：key为名称，id为请求时的type
 */
public class KeyIdModule {
	private String key;
	private String id;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
