/*
 * Bean of three strings, key, value and color, each with a pass-through getter and setter. The
 * color string is not parsed or checked here.
 */
package com.mileza.module;

/**
 * 收支明细的类型说明：key为类型名，value为备注，color为备注颜色
 */
public class KeyColorModule {
	private String key;
	private String value;
	private String color;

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

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
