/*
 * Serializable description of a downloadable item holding url, name and appversion, where
 * getFileName builds a save name from appversion and the result of StringTools.getFileFromUrl on
 * the url.
 */
package com.mileza.module;

import com.mileza.utils.StringTools;

import java.io.Serializable;

public class Downloadable implements Serializable {
	private static final long serialVersionUID = -8839103337381392950L;
	protected String url; 
	protected String name;
	protected String appversion;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Lets subclasses create an instance first and fill the protected fields afterwards.
	 */
	protected Downloadable(){} 
	public Downloadable(String url, String name, String appversion){
		this.url = url;
		this.name = name;
		this.appversion = appversion;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * 下载作保存时用此名字
	 */
	public String getFileName(){
		// Plain string concatenation, so a null appversion appears as "null" at the start.
		return appversion + StringTools.getFileFromUrl(this.url);
	}
}
