/*
 * Bean for a badge over a goods image: an image string plus four size and offset strings, each
 * stored unchanged.
 */
package com.mileza.module;

/**
 * 商品图上的角标：图片、宽高和上、左边距，都是百分比字符串
 */
public class Goodslableicon {
	private String image;
	private String width;
	private String height;
	/**
	 * Margins, like width and height, stay strings here. Turning them into pixel values is left to
	 * whoever reads them.
	 */
	private String margintop;
	private String marginleft;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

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

	public String getMargintop() {
		return margintop;
	}

	public void setMargintop(String margintop) {
		this.margintop = margintop;
	}

	public String getMarginleft() {
		return marginleft;
	}

	public void setMarginleft(String marginleft) {
		this.marginleft = marginleft;
	}
}
