/*
 * Mutable order record holding orderno, paysn, orderstate, goodsprice, goodsimage, goodid,
 * orderdate, paytype and refund_state as Strings, plus an ifShow flag, each exposed through a
 * setter and getter.
 */
package com.mileza.module;

/**
 * Prices and dates are Strings, so any arithmetic or ordering on them needs parsing by the caller.
 */
public class Goods{
	private String orderno;
	private String paysn;
	private String orderstate;
	private String goodsprice;
	private String goodsimage;
	private String goodid;
	private String orderdate;
	private String paytype;//付款方式
	private String refund_state;//退款状态
	/**
	 * Explicitly false, the same as the Java default; it is the only field here that does not
	 * start as null.
	 */
	private boolean ifShow = false;
	
	public boolean isIfShow() {
		return ifShow;
	}

	public void setIfShow(boolean ifShow) {
		this.ifShow = ifShow;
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

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getRefund_state() {
		return refund_state;
	}

	public void setRefund_state(String refund_state) {
		this.refund_state = refund_state;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}



}
