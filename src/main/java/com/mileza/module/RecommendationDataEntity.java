/*
 * Bean for one recommended goods item with seven strings: goodsname, myprice, marketprice, image,
 * imagewidth, imageheight and action. Each is stored unchanged.
 */
package com.mileza.module;

/**
 * 推荐块下方的一个商品：名称、价格、图片及其宽高百分比、跳转action
 */
public class RecommendationDataEntity {
	private String goodsname;
	/**
	 * Prices are strings, so no arithmetic or formatting happens here; show them as given or parse
	 * them first.
	 */
	private String myprice;
	private String marketprice;
	private String image;
	/**
	 * Image size is held as strings and not converted here. Code deriving view dimensions from
	 * them must handle null.
	 */
	private String imagewidth;
	private String imageheight;
	private String action;

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getMyprice() {
		return myprice;
	}

	public void setMyprice(String myprice) {
		this.myprice = myprice;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImagewidth() {
		return imagewidth;
	}

	public void setImagewidth(String imagewidth) {
		this.imagewidth = imagewidth;
	}

	public String getImageheight() {
		return imageheight;
	}

	public void setImageheight(String imageheight) {
		this.imageheight = imageheight;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
