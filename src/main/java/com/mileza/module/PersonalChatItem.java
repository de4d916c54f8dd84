/*
 * Holds a set of chat list values as strings, with accessors that store and return them unchanged.
 * chattime is a string, so ordering or formatting by time is left to callers.
 */
package com.mileza.module;

public class PersonalChatItem {

	private String chatid;

	private String chatimage;

	private String chatname;

	private String chattime;

	/**
	 * The accessor names keep this field's spelling: getMassagesummary and setMassagesummary.
	 */
	private String massagesummary;

	public String getChatimage() {
		return chatimage;
	}

	public void setChatimage(String chatimage) {
		this.chatimage = chatimage;
	}

	public String getChatname() {
		return chatname;
	}

	public void setChatname(String chatname) {
		this.chatname = chatname;
	}

	public String getChattime() {
		return chattime;
	}

	public void setChattime(String chattime) {
		this.chattime = chattime;
	}

	public String getMassagesummary() {
		return massagesummary;
	}

	public void setMassagesummary(String massagesummary) {
		this.massagesummary = massagesummary;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}
}
