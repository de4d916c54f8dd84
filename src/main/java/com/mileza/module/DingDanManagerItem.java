/*
 * Bean for one order with string fields orderno, paysn, orderdate, paytype and refund_state, plus
 * a list of Goods. All are stored and returned without checks.
 */
package com.mileza.module;

import java.util.List;

/**
 * 订单管理中的一个订单，goods为其中的商品
 */
public class DingDanManagerItem {
	private String orderno;
	private String paysn;
	private String orderdate;
	private String paytype;
	private String refund_state;
	/**
	 * The list reference is kept exactly as passed, so changes the caller makes to it show up
	 * here, and getGoods returns that same list. It is null until set.
	 */
	private List<Goods> goods;

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getPaysn() {
		return paysn;
	}

	public void setPaysn(String paysn) {
		this.paysn = paysn;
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

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
