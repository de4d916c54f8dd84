/*
 * Groups a goods entry with its list of Order_typegoods children. Order.setMyGoods reads this
 * entry's from value, and setMyTypegoods pulls goodid and goodsimage up from one child.
 */
package com.mileza.module;

import java.util.ArrayList;

public class Order_next {

	private String from;

	private String goodid;

	private String goodsimage;

	private int refundtype;

	/**
	 * Kept as the list instance passed in, and null until set.
	 */
	private ArrayList<Order_typegoods> typegoods;

	public int getRefundtype() {
		return refundtype;
	}

	public void setRefundtype(int refundtype) {
		this.refundtype = refundtype;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodsid) {
		goodid = goodsid;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public ArrayList<Order_typegoods> getTypegoods() {
		return typegoods;
	}

	public void setTypegoods(ArrayList<Order_typegoods> typegoods) {
		this.typegoods = typegoods;
	}

	/**
	 * Copies two fields from the given child but leaves refundtype and the typegoods list
	 * unchanged. A null argument throws NullPointerException.
	 */
	public void setMyTypegoods(Order_typegoods order_typegoods) {
		this.setGoodid(order_typegoods.getGoodid());
		this.setGoodsimage(order_typegoods.getGoodsimage());

	}
}
