/*
 * Bean of two strings, key and value, stored and returned unchanged and null until set.
 */
package com.mileza.module;

/**
 * 实名认证页的一条提示：显示为key+value
 */
public class WordsEntity {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
