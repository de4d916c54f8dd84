/*
 * Bean holding an image string and an action string, each stored and returned as given.
 * BannerSizeEnty extends it with size fields.
 */
package com.mileza.module;

/**
 * 顶部轮播的一张图：图片地址和点击跳转的action
 */
public class BannerEnty {
	private String image;
	private String action;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
