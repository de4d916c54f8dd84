/*
 * Pairs an int images value with a String text; both are stored as given.
 */
package com.mileza.module;

public class GridInfo {
	private int images;
	private String text;
	public void setImages(int images) {
		this.images = images;
	}
	public int getImages() {
		return images;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {
		return text;
	}
	
}
