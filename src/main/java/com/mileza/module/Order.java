/*
 * Represents one order row as mutable, mostly string state, plus helper methods that copy values
 * in from other objects. setSelf copies an order's header fields from another Order,
 * setMyGoodsInfo copies item fields from an Order_typegoods, and setMyGoods copies only the from
 * value of an Order_next. Building a full row therefore takes all three calls on the same
 * instance, in any order, since their field sets do not overlap. The goods list is held by
 * reference, and none of the copy helpers touches it.
 */
package com.mileza.module;

import java.util.ArrayList;

public class Order {

	private String amount;

	private String cancancel;

	private String canrebuy;

	private String from;

	private String goodid;

	/**
	 * Stored as the exact list passed to setGoods, so later changes to that list show through
	 * getGoods. It is null until set.
	 */
	private ArrayList<Order_next> goods;

	private String goodsimage;

	private String goodsprice;

	private String isrefund;

	private String orderid;

	private String orderno;

	private String paysn;

	private String paytype;

	private String payurl;

	private String refundstate;

	private int refundtype;

	private String shippingurl;

	private String state;

	/**
	 * Starts at 0 and changes only through setShowView. Nothing here reads it or restricts its
	 * range.
	 */
	private int showView = 0;

	private String time;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}

	public String getPaysn() {
		return paysn;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPayurl() {
		return payurl;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	public String getCanrebuy() {
		return canrebuy;
	}

	public void setCanrebuy(String canrebuy) {
		this.canrebuy = canrebuy;
	}

	public String getShippingurl() {
		return shippingurl;
	}

	public void setShippingurl(String shippingurl) {
		this.shippingurl = shippingurl;
	}

	public String getIsrefund() {
		return isrefund;
	}

	public void setIsrefund(String isrefund) {
		this.isrefund = isrefund;
	}

	public ArrayList<Order_next> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<Order_next> goods) {
		this.goods = goods;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGoodid() {
		return goodid;
	}

	/**
	 * The parameter name differs from the field, but the assignment still targets goodid because
	 * no local variable shadows it.
	 */
	public void setGoodid(String goodsid) {
		goodid = goodsid;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	/**
	 * Copies only the from value; goodid, goodsimage and the typegoods list of the Order_next are
	 * ignored. A null argument throws NullPointerException.
	 */
	public void setMyGoods(Order_next goods_next) {
		this.setFrom(goods_next.getFrom());

	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public String getCancancel() {
		return cancancel;
	}

	public void setCancancel(String cancancel) {
		this.cancancel = cancancel;
	}

	public String getRefundstate() {
		return refundstate;
	}

	public void setRefundstate(String refundstate) {
		this.refundstate = refundstate;
	}

	public int getRefundtype() {
		return refundtype;
	}

	public void setRefundtype(int refundtype) {
		this.refundtype = refundtype;
	}

	/**
	 * Overwrites six item fields with the values of the given Order_typegoods, refundtype
	 * included, so any earlier values are lost. A null argument throws NullPointerException.
	 */
	public void setMyGoodsInfo(Order_typegoods order_typegoods) {

		this.setGoodid(order_typegoods.getGoodid());
		this.setGoodsimage(order_typegoods.getGoodsimage());
		this.setGoodsprice(order_typegoods.getGoodsprice());
		this.setCancancel(order_typegoods.getCancancel());
		this.setRefundstate(order_typegoods.getRefundstate());
		this.setRefundtype(order_typegoods.getRefundtype());

	}

	public int getShowView() {
		return showView;
	}

	public void setShowView(int showView) {
		this.showView = showView;
	}

	/**
	 * Copies eleven header fields from the given order, each through its setter. goods, from, the
	 * item fields and showView are left as they were, so calling this after setMyGoodsInfo keeps
	 * the item data.
	 */
	public void setSelf(Order order) {

		this.setOrderid(order.getOrderid());
		this.setOrderno(order.getOrderno());
		this.setPaysn(order.getPaysn());
		this.setAmount(order.getAmount());
		this.setPaytype(order.getPaytype());
		this.setState(order.getState());
		this.setTime(order.getTime());
		this.setPayurl(order.getPayurl());
		this.setCanrebuy(order.getCanrebuy());
		this.setShippingurl(order.getShippingurl());
		this.setIsrefund(order.getIsrefund());

	}
}
