/*
 * Bean for one message group with title, time, text and messagetype strings, each stored
 * unchanged.
 */
package com.mileza.module;

/**
 * 消息中心的一组消息：标题、最新一条的时间和内容
 */
public class MessageEntity {
	private String title;
	private String time;
	private String text;
	/** 0-系统消息, 1-优惠促销, 2-店铺消息, 3-私聊消息 */
	private String messagetype;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the raw string, so compare it with equals("0"), not as an int. A value outside the
	 * documented codes passes through unchanged.
	 */
	public String getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(String messagetype) {
		this.messagetype = messagetype;
	}
}
