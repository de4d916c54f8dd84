/*
 * Bean with a version name string, an int version code and a url string.
 */
package com.mileza.module;

/**
 * 服务器上的新版本：版本名、版本号和下载地址（.apk直接下载，否则用浏览器打开）
 */
public class VersionInfo {
	private String newversionname;
	/**
	 * An int that reads 0 when absent. Android version codes are positive, so an absent value is
	 * never greater than an installed version code.
	 */
	private int newversioncode;
	private String url;

	public String getNewversionname() {
		return newversionname;
	}

	public void setNewversionname(String newversionname) {
		this.newversionname = newversionname;
	}

	public int getNewversioncode() {
		return newversioncode;
	}

	public void setNewversioncode(int newversioncode) {
		this.newversioncode = newversioncode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
