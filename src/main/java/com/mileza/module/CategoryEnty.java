/*
 * Bean for one category cell with five String fields and pass-through accessors. It repeats
 * BannerSizeEnty's image, action, width and height but does not extend it, so the two types are
 * not interchangeable.
 */
package com.mileza.module;

/**
 * 分类块的一格：图片、标题、跳转action，width、height为百分比字符串
 */
public class CategoryEnty {
	private String image;
	private String title;
	private String action;
	/**
	 * Held as a string and never converted here; it is null when absent.
	 */
	private String width;
	private String height;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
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
}
