/*
 * Bean for a popup's title, text, bold text, text color and actions, all plain strings stored
 * unchanged.
 */
package com.mileza.module;

/**
 * 红包弹窗的内容：text中的boldtext加粗显示，textcolor为其颜色；actions是KeyValueModule数组的json字符串
 */
public class HongBaoMessageModule {
	private String title;
	private String text;
	private String boldtext;
	private String textcolor;
	/**
	 * Not parsed here. Whoever reads it must parse the text into items and cope with null or
	 * malformed input.
	 */
	private String actions;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBoldtext() {
		return boldtext;
	}

	public void setBoldtext(String boldtext) {
		this.boldtext = boldtext;
	}

	public String getTextcolor() {
		return textcolor;
	}

	public void setTextcolor(String textcolor) {
		this.textcolor = textcolor;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}
}
