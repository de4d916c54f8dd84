/*
 * Bean for one server-supplied row with int isadd, groupid and row, plus icon, title and action
 * strings.
 */
package com.mileza.module;

/**
 * “我的”页面由服务器追加的一行：isadd为0时在第groupid组的第row行插入，为1时在第groupid位置新建一组；点击打开action网页
 */
public class NewMyinfoItems {
	/**
	 * The int fields read 0 when absent, so a missing isadd, groupid or row cannot be told apart
	 * from an explicit 0.
	 */
	private int isadd;
	private int groupid;
	private int row;
	private String icon;
	private String title;
	private String action;

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
