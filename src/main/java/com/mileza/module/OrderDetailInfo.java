/*
 * Carries the detail view of an order as mutable properties with plain accessors and no validation
 * or derived values. Most values, money amounts included, are strings stored as given, while
 * refundamount is a primitive double that reads 0.0 until set. Unlike OrderDetailForMine, it is
 * not Serializable.
 */
package com.mileza.module;

public class OrderDetailInfo {

	private String address;

	private String buyernickname;

	private String buyerphone;

	private String createdate;

	private String goods;

	private String goodsprice;

	/**
	 * A string like goodsprice. Nothing here computes it from the other fields or checks it
	 * against them.
	 */
	private String income;

	private String orderno;

	private String orderstate;

	private String paytype;

	/**
	 * As a double it cannot be null, so 0.0 means either a zero amount or that setRefundamount was
	 * never called. Binary floating point also holds some decimal amounts only approximately; 0.1,
	 * for example, is stored as a near value.
	 */
	private double refundamount;

	private String shippingurl;

	private String state;

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setGoods(String goods) {
		this.goods = goods;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setShippingurl(String shippingurl) {
		this.shippingurl = shippingurl;
	}

	public void setRefundamount(double refundamount) {
		this.refundamount = refundamount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public String getGoods() {
		return goods;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public String getIncome() {
		return income;
	}

	public String getOrderno() {
		return orderno;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public String getPaytype() {
		return paytype;
	}

	public String getState() {
		return state;
	}

	public String getShippingurl() {
		return shippingurl;
	}

	public double getRefundamount() {
		return refundamount;
	}

	public void setBuyernickname(String buyernickname) {
		this.buyernickname = buyernickname;
	}

	public String getBuyernickname() {
		return buyernickname;
	}

	public void setBuyerphone(String buyerphone) {
		this.buyerphone = buyerphone;
	}

	public String getBuyerphone() {
		return buyerphone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
