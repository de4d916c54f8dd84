/*
 * Bean for one listed goods item: int id, price, orgprice and stock, plus title, img and endtime
 * strings.
 */
package com.mileza.module;

/**
 * 分类列表（type 0）中的一个商品；endtime为空表示长期有供
 */
public class Items_type0 {
	private int id;
	private String title;
	private String img;
	/**
	 * Stored unchanged, so readers must handle both null and an empty string.
	 */
	private String endtime;
	/**
	 * Prices are ints that read 0 when absent, so a zero price cannot be told apart from a missing
	 * one.
	 */
	private int price;
	private int orgprice;
	private int stock;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getOrgprice() {
		return orgprice;
	}

	public void setOrgprice(int orgprice) {
		this.orgprice = orgprice;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}
}
