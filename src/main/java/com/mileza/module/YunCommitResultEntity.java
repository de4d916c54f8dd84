/*
 * Plain data holder for the result of submitting real-name information: a success flag, a reward
 * flag and a message, with getters and setters that store values unchecked.
 */
package com.mileza.module;

/**
 * 提交实名信息的结果；isreward为true时要弹红包
 */
public class YunCommitResultEntity {
	private boolean success;
	private boolean isreward;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isIsreward() {
		return isreward;
	}

	public void setIsreward(boolean isreward) {
		this.isreward = isreward;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
