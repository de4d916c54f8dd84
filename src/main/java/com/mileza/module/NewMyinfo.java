/*
 * Carries a set of profile values as mutable properties, and being Serializable its instances can
 * be written by Java serialization, since every field here is a string or a primitive. Each setter
 * stores its argument unchanged and each getter returns it, with no validation or derived values.
 */
package com.mileza.module;

import java.io.Serializable;

public class NewMyinfo implements Serializable {

	private boolean haspassword;

	private String headimage;

	/**
	 * Kept as one string rather than a collection, so any structure inside it is left to whoever
	 * reads it.
	 */
	private String items;

	private String loginname;

	private String mobile;

	private String nickname;

	private int paycount;

	private String sexy;

	private int vouchercount;

	public boolean isHaspassword() {
		return haspassword;
	}

	public void setHaspassword(boolean haspassword) {
		this.haspassword = haspassword;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHeadimage() {
		return headimage;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSexy() {
		return sexy;
	}

	public String getMobile() {
		return mobile;
	}

	public void setVouchercount(int vouchercount) {
		this.vouchercount = vouchercount;
	}

	public int getVouchercount() {
		return vouchercount;
	}

	public void setPaycount(int paycount) {
		this.paycount = paycount;
	}

	public int getPaycount() {
		return paycount;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public String getItems() {
		return items;
	}
}
