/*
 * Bean holding a long ref and a message string; ref reads 0 until set.
 */
package com.mileza.module;

/**
 * 请求短信验证码的结果：ref在提交实名信息时带回
 */
public class RequestSMSEntity {
	private long ref;
	private String message;

	public long getRef() {
		return ref;
	}

	public void setRef(long ref) {
		this.ref = ref;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
