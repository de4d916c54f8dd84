/*
 * Bean for token data with access_token, expires_in, refresh_token and openid strings and an int
 * errcode.
 */
package com.mileza.module;

/**
 * 微信授权后用code换来的access_token信息；errcode为0表示成功
 */
public class WeixinTokenInfo {
	private String access_token;
	/**
	 * expires_in is a string, not a number; parse it before working out an expiry time.
	 */
	private String expires_in;
	private String refresh_token;
	private String openid;
	/**
	 * An absent errcode reads 0, the same as the success value.
	 */
	private int errcode;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}
}
