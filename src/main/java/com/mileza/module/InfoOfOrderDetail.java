/*
 * Serializable summary of an order detail: goodsprice, freight, coupon, payment, phone, consignee
 * and address, all held as Strings with plain setters and getters.
 */
package com.mileza.module;

import java.io.Serializable;

public class InfoOfOrderDetail implements Serializable {
	/**
	 * The money fields are text, so any arithmetic on them needs parsing first; nothing here
	 * relates payment to the other amounts.
	 */
	private String goodsprice;
	private String freight;
	private String coupon;
	private String payment;// 支付
	private String phone;
	private String consignee;
	private String address;

	public void setAddress(String address) {
		this.address = address;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getCoupon() {
		return coupon;
	}
	public String getFreight() {
		return freight;
	}
	public String getGoodsprice() {
		return goodsprice;
	}
	public String getPayment() {
		return payment;
	}
	public String getPhone() {
		return phone;
	}
	
	
}
