/*
 * Bean wrapping a single code string with a getter and setter.
 */
package com.mileza.module;

/**
 * 已使用的邀请码
 */
public class HasSendMaEntity {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
