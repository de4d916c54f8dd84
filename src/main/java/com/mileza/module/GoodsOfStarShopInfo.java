/*
 * Serializable goods entry with int goodsid and shopid and String goodsimg and goodsprice; setters
 * store values as given and getters return them.
 */
package com.mileza.module;

import java.io.Serializable;

public class GoodsOfStarShopInfo implements Serializable{
	private int goodsid;
	private int shopid;
	private String goodsimg;
	/**
	 * Price is text while the ids are ints, so numeric use of the price needs parsing.
	 */
	private String goodsprice;
	
	public void setGoodsid(int goodsid) {
		this.goodsid = goodsid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}


	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public int getGoodsid() {
		return goodsid;
	}

	public int getShopid() {
		return shopid;
	}


	public String getGoodsimg() {
		return goodsimg;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

}
