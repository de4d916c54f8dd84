/*
 * Adds width and height strings to the inherited image and action. They stay raw strings, so any
 * arithmetic on them happens wherever they are read.
 */
package com.mileza.module;

/**
 * 带宽高的图片块。width、height是百分比字符串：宽占屏宽的百分比，高占算出的宽的百分比
 */
public class BannerSizeEnty extends BannerEnty {
	private String width;
	private String height;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
