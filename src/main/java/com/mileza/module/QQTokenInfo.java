/*
 * Holds a token response triple as strings in a Serializable object, and toString joins the three
 * into one line.
 */
package com.mileza.module;

import java.io.Serializable;

/**
 * QQ token info.
 */
public class QQTokenInfo implements Serializable {

	private String access_token;

	/**
	 * Kept as a string, so any expiry check must parse it first.
	 */
	private String expires_in;

	private String openid;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getExpires_in() {
		return expires_in;
	}

	@Override
	public String toString() {
		// Builds, for example, "access_token : abc  openid : xyz  expires_in : 7200", with two
		// spaces between pairs. An unset field prints as null.
		StringBuilder sb = new StringBuilder();
		sb.append("access_token : ").append(getAccess_token()).append("  ").append("openid : ").append(getOpenid())
				.append("  ").append("expires_in : ").append(getExpires_in());
		return sb.toString();
	}

}
