/*
 * Serializable summary of one master-say entry: int mastertid plus title, subtitle, mastername,
 * masterimg and mastericon Strings, each with a setter and getter.
 */
package com.mileza.module;

import java.io.Serializable;

public class MasterSayInfo implements Serializable {
	private String title;
	/**
	 * The only numeric field; it reads 0 until set, since ints default to zero.
	 */
	private int mastertid;
	private String mastername;
	/**
	 * Masterimg and mastericon are separate image strings, and each getter returns whatever was
	 * set, or null.
	 */
	private String masterimg;
	private String subtitle;
	private String mastericon;
	public void setMastertid(int mastertid) {
		this.mastertid = mastertid;
	}
	public void setMastername(String mastername) {
		this.mastername = mastername;
	}
	public void setMasterimg(String masterimg) {
		this.masterimg = masterimg;
	}
	public void setMastericon(String mastericon) {
		this.mastericon = mastericon;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public int getMastertid() {
		return mastertid;
	}
	public String getMastername() {
		return mastername;
	}
	public String getMasterimg() {
		return masterimg;
	}
	public String getMastericon() {
		return mastericon;
	}
	public String getTitle() {
		return title;
	}
	public String getSubtitle() {
		return subtitle;
	}


}
