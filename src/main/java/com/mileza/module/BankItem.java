/*
 * Mutable bean for one bound card with seven private fields. Each getter and setter stores and
 * returns its value unchanged, with no validation.
 */
package com.mileza.module;

/**
 * 已绑定的一张银行卡；cardtype为"1"时显示cardtypename标签
 */
public class BankItem {
	private String cardid;
	private String cardname;
	private String cardinfo;
	private String cardicon;
	/**
	 * Kept as a String, so the "1" check must use equals, not a numeric comparison; it is null
	 * when never set.
	 */
	private String cardtype;
	private String cardtypename;
	/**
	 * Primitive boolean, so an unset value reads as false rather than null.
	 */
	private boolean isdefault;

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardinfo() {
		return cardinfo;
	}

	public void setCardinfo(String cardinfo) {
		this.cardinfo = cardinfo;
	}

	public String getCardicon() {
		return cardicon;
	}

	public void setCardicon(String cardicon) {
		this.cardicon = cardicon;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardtypename() {
		return cardtypename;
	}

	public void setCardtypename(String cardtypename) {
		this.cardtypename = cardtypename;
	}

	public boolean isIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}
}
