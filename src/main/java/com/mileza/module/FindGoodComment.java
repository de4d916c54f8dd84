/*
 * Bean with four String fields for one comment, each with a plain getter and setter.
 * ShareOrderCommentItem extends it without adding fields.
 */
package com.mileza.module;

/**
 * 一条评论：评论人、头像、时间和内容
 */
public class FindGoodComment {
	private String authorname;
	private String headerimage;
	/**
	 * The time stays a string exactly as received; nothing here parses or formats it.
	 */
	private String connectTime;
	private String comment;

	public String getAuthorname() {
		return authorname;
	}

	public void setAuthorname(String authorname) {
		this.authorname = authorname;
	}

	public String getHeaderimage() {
		return headerimage;
	}

	public void setHeaderimage(String headerimage) {
		this.headerimage = headerimage;
	}

	public String getConnectTime() {
		return connectTime;
	}

	public void setConnectTime(String connectTime) {
		this.connectTime = connectTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
