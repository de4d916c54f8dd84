/*
 * Serializable goods record with goodsid, goodsname, goodsmarketprice, goodsintroduce, goodsimage,
 * goodsprice and an isfav flag; setters store values as given and getters return them.
 */
package com.mileza.module;

import java.io.Serializable;

public class MasterSayGoodsInfo implements Serializable {
	private String goodsid;
	private String goodsname;
	/**
	 * Both this and goodsprice are text, so comparing the two prices needs parsing first.
	 */
	private String goodsmarketprice;
	private String goodsintroduce;
	private String goodsimage;
	private String goodsprice;
	/**
	 * Defaults to false until setIsfav is called.
	 */
	private boolean isfav;
	
	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public void setGoodsintroduce(String goodsintroduce) {
		this.goodsintroduce = goodsintroduce;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	public void setGoodsmarketprice(String goodsmarketprice) {
		this.goodsmarketprice = goodsmarketprice;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getGoodsmarketprice() {
		return goodsmarketprice;
	}

	public String getGoodsintroduce() {
		return goodsintroduce;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public boolean isIsfav() {
		return isfav;
	}

}
