/*
 * Holds the refund details of an order as strings in a Serializable object, with setters and
 * getters that store and return values unchanged. Counts and prices such as refundcount,
 * goodsprice and refundsprice are not numbers here, so any arithmetic on them needs parsing first.
 */
package com.mileza.module;

import java.io.Serializable;

public class RefundInfoOfOrderDetail implements Serializable {

	private String goodsprice;

	private String logisticscompany;

	private String logisticsorder;

	private String refundaddress;

	private String refundcount;

	private String refundphone;

	private String refundsprice;

	/**
	 * A string here, while Order and Order_typegoods keep refundtype as an int, so moving the
	 * value between these types needs an explicit conversion.
	 */
	private String refundtype;

	/**
	 * Stored as given, with no link to the price fields in this class.
	 */
	private String sharecoupon;

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public void setLogisticscompany(String logisticscompany) {
		this.logisticscompany = logisticscompany;
	}

	public void setLogisticsorder(String logisticsorder) {
		this.logisticsorder = logisticsorder;
	}

	public void setRefundaddress(String refundaddress) {
		this.refundaddress = refundaddress;
	}

	public void setRefundcount(String refundcount) {
		this.refundcount = refundcount;
	}

	public void setRefundphone(String refundphone) {
		this.refundphone = refundphone;
	}

	public void setRefundsprice(String refundsprice) {
		this.refundsprice = refundsprice;
	}

	public void setRefundtype(String refundtype) {
		this.refundtype = refundtype;
	}

	public void setSharecoupon(String sharecoupon) {
		this.sharecoupon = sharecoupon;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public String getLogisticscompany() {
		return logisticscompany;
	}

	public String getLogisticsorder() {
		return logisticsorder;
	}

	public String getRefundaddress() {
		return refundaddress;
	}

	public String getRefundcount() {
		return refundcount;
	}

	public String getRefundphone() {
		return refundphone;
	}

	public String getRefundsprice() {
		return refundsprice;
	}

	public String getRefundtype() {
		return refundtype;
	}

	public String getSharecoupon() {
		return sharecoupon;
	}
}
