/*
 * Bean for one chat message with messageid, message and time strings and an int isself flag.
 */
package com.mileza.module;

/**
 * 私信对话里的一条消息；messageid用作下拉加载更早消息的起始位置
 */
public class PersonalChatModule {
	/**
	 * Kept as an opaque string; nothing here compares or orders ids.
	 */
	private String messageid;
	/** 消息内容 */
	private String message;
	/** 发送时间 */
	private String time;
	/** 1表示自己发的，其他为对方发的 */
	private int isself;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * An unset value reads 0, which counts as the other side's message.
	 */
	public int getIsself() {
		return isself;
	}

	public void setIsself(int isself) {
		this.isself = isself;
	}
}
