/*
 * Holds a set of order detail values as strings in a Serializable object whose accessors store and
 * return them unchanged. Fields such as goods, info and refundinfo are single strings, so any
 * nested content they carry is not parsed here and must be decoded by the caller.
 */
package com.mileza.module;

import java.io.Serializable;

public class OrderDetailForMine implements Serializable {

	private String createdate;

	private String goods;

	private String info;

	private String orderno;

	private String orderstate;

	private String paytype;

	private String refundinfo;

	private String shippingurl;

	/**
	 * Kept alongside orderstate. The two are set separately, and nothing here relates or validates
	 * one against the other.
	 */
	private String state;

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setGoods(String goods) {
		this.goods = goods;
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

	public String getCreatedate() {
		return createdate;
	}

	public String getGoods() {
		return goods;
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

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setRefundinfo(String refundinfo) {
		this.refundinfo = refundinfo;
	}

	public String getRefundinfo() {
		return refundinfo;
	}

	public void setShippingurl(String shippingurl) {
		this.shippingurl = shippingurl;
	}

	public String getShippingurl() {
		return shippingurl;
	}
}
