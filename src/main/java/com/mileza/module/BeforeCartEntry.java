/*
 * Bean for one popup button with a title, an action string and a boolean flag, each set and
 * returned unchanged.
 */
package com.mileza.module;

/**
 * 加入购物车前弹窗里的一个按钮：action为空时去购物车，ifadd为true时切换模式后再加入购物车
 */
public class BeforeCartEntry {
	private String title;
	private String action;
	/**
	 * Primitive boolean, so a missing value reads as false.
	 */
	private boolean ifadd;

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

	public boolean isIfadd() {
		return ifadd;
	}

	public void setIfadd(boolean ifadd) {
		this.ifadd = ifadd;
	}
}
