/*
 * Serializable group record with int groupid and ts, and String group_number, width, height and
 * items, each exposed through a setter and getter.
 */
package com.mileza.module;

import java.io.Serializable;

public class MainEnty implements Serializable{
	private int groupid;
	private int ts;
	private String group_number;
	/**
	 * Width and height are text, so they must be parsed before use as sizes.
	 */
	private String width;
	private String height;
	/**
	 * Items is one String; nothing here splits it into entries.
	 */
	private String  items;
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setTs(int ts) {
		this.ts = ts;
	}
	public void setItems(String items) {
		this.items = items;
	}
	public int getGroupid() {
		return groupid;
	}
	public String getWidth() {
		return width;
	}
	public String getHeight() {
		return height;
	}
	public int getTs() {
		return ts;
	}
	public String getItems() {
		return items;
	}
	public String getGroup_number() {
		return group_number;
	}
	public void setGroup_number(String group_number) {
		this.group_number = group_number;
	}
	
}
