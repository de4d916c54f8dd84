/*
 * Bean for one goods line in an order's details. It holds goodsid, name, image, price and count
 * strings, an isrefund flag and an int refundcount.
 */
package com.mileza.module;

/**
 * 订单详情中的一件商品；isrefund为true时显示退款状态和refundcount
 */
public class OrderDetailGoodInfo {
	private String goodsid;
	private String name;
	private String image;
	/**
	 * price and count are strings here, unlike the numeric fields in OrderManageItems, so they
	 * must be parsed before any arithmetic.
	 */
	private String price;
	private String count;
	private boolean isrefund;
	/**
	 * Reads 0 until set, and isrefund reads false the same way.
	 */
	private int refundcount;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isIsrefund() {
		return isrefund;
	}

	public void setIsrefund(boolean isrefund) {
		this.isrefund = isrefund;
	}

	public int getRefundcount() {
		return refundcount;
	}

	public void setRefundcount(int refundcount) {
		this.refundcount = refundcount;
	}
}
