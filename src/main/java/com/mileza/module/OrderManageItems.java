/*
 * Bean with eight fields and plain accessors. Goods-row and shop-row fields sit side by side, and
 * nothing here records which kind a given object is.
 */
package com.mileza.module;

/**
 * 订单管理中的一项：商品行用name、price、count、image、goodid；店铺行用shopname、shopid，items是该店商品数组的json字符串
 */
public class OrderManageItems {
	private String name;
	private String price;
	private int count;
	private String image;
	/**
	 * goodid and shopid are longs, unlike the int shopid in MyFavoriteGoods, and both read 0 when
	 * absent.
	 */
	private long goodid;
	private String shopname;
	private long shopid;
	/**
	 * Nested items stay as unparsed JSON text and are null until set, so they must be parsed on
	 * read.
	 */
	private String items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getGoodid() {
		return goodid;
	}

	public void setGoodid(long goodid) {
		this.goodid = goodid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public long getShopid() {
		return shopid;
	}

	public void setShopid(long shopid) {
		this.shopid = shopid;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}
}
