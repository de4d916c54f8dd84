/*
 * Bean holding only an int error code, which reads 0 until set.
 */
package com.mileza.module;

/**
 * 接口只返回错误码时的结果
 */
public class ErrInfo {
	private int errcode;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
}
