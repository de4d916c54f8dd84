/*
 * Bundles a set of card-related string values into one mutable object whose accessors store and
 * return values unchanged. Nothing is checked or derived, every field starts as null, and unlike
 * several neighbouring types in this package the class does not implement Serializable.
 */
package com.mileza.module;

public class NormalBankCards {

	private String cardbanchname;

	private String cardimg;

	/**
	 * Kept separately from cardimg. The two fields are set independently, and nothing here keeps
	 * them consistent.
	 */
	private String cardimgid;

	private String cardinfo;

	private String cardname;

	private String cardprovince;

	private String sbno;

	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCardinfo() {
		return cardinfo;
	}

	public void setCardinfo(String cardinfo) {
		this.cardinfo = cardinfo;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getCardprovince() {
		return cardprovince;
	}

	public void setCardprovince(String cardprovince) {
		this.cardprovince = cardprovince;
	}

	public String getCardbanchname() {
		return cardbanchname;
	}

	public void setCardbanchname(String cardbanchname) {
		this.cardbanchname = cardbanchname;
	}

	public String getSbno() {
		return sbno;
	}

	public void setSbno(String sbno) {
		this.sbno = sbno;
	}

	public String getCardimg() {
		return cardimg;
	}

	public void setCardimg(String cardimg) {
		this.cardimg = cardimg;
	}

	public String getCardimgid() {
		return cardimgid;
	}

	public void setCardimgid(String cardimgid) {
		this.cardimgid = cardimgid;
	}
}
