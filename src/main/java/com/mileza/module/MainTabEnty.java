/*
 * Bean of three strings, item, param and url, each with a plain getter and setter. Nothing here
 * enforces that only one of param and url is set.
 */
package com.mileza.module;

/**
 * 首页的一个tab：item是标题；url为空时用param打开原生页面，否则打开url网页
 */
public class MainTabEnty {
	private String item;
	private String param;
	private String url;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
