/*
 * Bean for one goods row with string name, price, marketprice, salenum and image url, plus an int
 * goods_zhekou.
 */
package com.mileza.module;

/**
 * 快速进货列表中的一个商品
 */
public class ShelfGoodsList {
	private String goods_name;
	/**
	 * Price, market price and sale count are strings and pass through unchanged, so parse them
	 * before comparing or summing.
	 */
	private String goods_price;
	private String goods_marketprice;
	private String goods_salenum;
	private String goods_image_url;
	/**
	 * The only numeric field. It reads 0 when absent, so a missing value equals an explicit 0.
	 */
	private int goods_zhekou;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_marketprice() {
		return goods_marketprice;
	}

	public void setGoods_marketprice(String goods_marketprice) {
		this.goods_marketprice = goods_marketprice;
	}

	public String getGoods_salenum() {
		return goods_salenum;
	}

	public void setGoods_salenum(String goods_salenum) {
		this.goods_salenum = goods_salenum;
	}

	public String getGoods_image_url() {
		return goods_image_url;
	}

	public void setGoods_image_url(String goods_image_url) {
		this.goods_image_url = goods_image_url;
	}

	public int getGoods_zhekou() {
		return goods_zhekou;
	}

	public void setGoods_zhekou(int goods_zhekou) {
		this.goods_zhekou = goods_zhekou;
	}
}
