/*
 * Bean for one theme with id, title, img, description and preview strings. isusing has a setter
 * but no getter and is read only through IsUsing.
 */
package com.mileza.module;

/**
 * 店铺装修的一个主题；isusing为"1"表示正在使用
 */
public class ShopFitment {
	private String id;
	private String title;
	private String img;
	private String description;
	private String preview;
	private String isusing;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setIsusing(String isusing) {
		this.isusing = isusing;
	}

	/**
	 * 是否正在使用该主题
	 */
	public boolean IsUsing() {
		// equals is called on the literal, so a null isusing gives false without throwing. Any
		// value other than exactly "1", such as " 1" or "true", also gives false.
		return "1".equals(isusing);
	}
}
