/*
 * Mutable holder for a user's finance-related request result: a success flag, user identity and
 * mobile, finance prompt texts, two display flags and an array of word entries. Fields default to
 * null or false until set.
 */
package com.mileza.module;

public class YunRequestMsgEntity {
	private boolean isopenfinance;
	private String username;
	private String userid;
	private boolean success;
	private String financemessage;
	private String financewhatmessage;
	private String financewhatplaceholder;
	/**
	 * This flag is independent of isopenfinance; neither setter changes the other.
	 */
	private boolean isshowfinanceandfinancewhat;
	private String usermobile;
	/**
	 * setWords stores the array reference itself and getWords returns that same array, so element
	 * changes made through either side are visible to both.
	 */
	private WordsEntity[] words;
	
	
	/**
	 * Boolean getters add the is-prefix to fields that already start with is, giving names such as
	 * isIsopenfinance.
	 */
	public boolean isIsopenfinance() {
		return isopenfinance;
	}
	public void setIsopenfinance(boolean isopenfinance) {
		this.isopenfinance = isopenfinance;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getFinancemessage() {
		return financemessage;
	}
	public void setFinancemessage(String financemessage) {
		this.financemessage = financemessage;
	}
	public String getFinancewhatmessage() {
		return financewhatmessage;
	}
	public void setFinancewhatmessage(String financewhatmessage) {
		this.financewhatmessage = financewhatmessage;
	}
	public String getFinancewhatplaceholder() {
		return financewhatplaceholder;
	}
	public void setFinancewhatplaceholder(String financewhatplaceholder) {
		this.financewhatplaceholder = financewhatplaceholder;
	}
	public boolean isIsshowfinanceandfinancewhat() {
		return isshowfinanceandfinancewhat;
	}
	public void setIsshowfinanceandfinancewhat(boolean isshowfinanceandfinancewhat) {
		this.isshowfinanceandfinancewhat = isshowfinanceandfinancewhat;
	}
	public String getUsermobile() {
		return usermobile;
	}
	public void setUsermobile(String usermobile) {
		this.usermobile = usermobile;
	}
	public WordsEntity[] getWords() {
		return words;
	}
	public void setWords(WordsEntity[] words) {
		this.words = words;
	}
	
	
}
