/*
 * Groups three string values in a Serializable object whose accessors store and return them
 * unchanged. data is a single string, so any structure within it is parsed elsewhere.
 */
package com.mileza.module;

import java.io.Serializable;

public class RecommendationEntity implements Serializable {

	private String brandicon;

	private String data;

	private String topimg;

	public String getTopimg() {
		return topimg;
	}

	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBrandicon() {
		return brandicon;
	}

	public void setBrandicon(String brandicon) {
		this.brandicon = brandicon;
	}
}
