/*
 * Bean of four strings, key, value, color and action, stored and returned unchanged.
 * HongBaoMessageModule carries a list of these as unparsed JSON text. No color parsing happens
 * here.
 */
package com.mileza.module;

/**
 * 红包弹窗的一个按钮：显示key+value，value部分用color着色，点击执行action
 */
public class KeyValueModule {
	private String key;
	private String value;
	private String color;
	private String action;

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

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
