/*
 * Serializable record of one master-say page: a success flag, share and background urls, title and
 * subtitle, master icon, name and message, agree and comment points, a praise flag and goods. All
 * fields are stored through setters with no checks and returned unchanged.
 */
package com.mileza.module;

import java.io.Serializable;

public class MasterSayEnty implements Serializable {
	/**
	 * Defaults to false, so an instance that was never filled in reads as unsuccessful.
	 */
	private boolean success;
	private String shareurl;
	private String bgurl;
	private String title;
	private String subtitle;
	private String mastericon;
	private String mastername;
	/**
	 * Both points are kept as text, not numbers.
	 */
	private String agreepoint;
	private String commentpoint;
	/**
	 * Defaults to false until setIspraise is called.
	 */
	private boolean ispraise;
	private String mastermessage;
	/**
	 * Held as one String; nothing in this class parses it into separate goods.
	 */
	private String goods;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setBgurl(String bgurl) {
		this.bgurl = bgurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public  void setMastericon(String mastericon) {
		this.mastericon = mastericon;
	}

	public void setMastername(String mastername) {
		this.mastername = mastername;
	}

	public void setMastermessage(String mastermessage) {
		this.mastermessage = mastermessage;
	}

	public void setAgreepoint(String agreepoint) {
		this.agreepoint = agreepoint;
	}

	public void setCommentpoint(String commentpoint) {
		this.commentpoint = commentpoint;
	}

	public void setIspraise(boolean ispraise) {
		this.ispraise = ispraise;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getShareurl() {
		return shareurl;
	}

	public String getBgurl() {
		return bgurl;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getMastericon() {
		return mastericon;
	}

	public String getMastername() {
		return mastername;
	}

	public String getAgreepoint() {
		return agreepoint;
	}

	public String getCommentpoint() {
		return commentpoint;
	}

	public boolean isIspraise() {
		return ispraise;
	}

	public String getMastermessage() {
		return mastermessage;
	}

	public String getGoods() {
		return goods;
	}
	
}
