/*
 * Groups order management values, with numeric ids, a long creation time and float money amounts
 * next to the string fields, all behind plain accessors. Primitive fields read 0 until set, so a
 * zero id cannot be told apart from one never assigned.
 */
package com.mileza.module;

public class OrderManage {

	private long buyerid;

	private String buyername;

	/**
	 * freight and total are separate floats. total is not computed from freight or anything else
	 * here, so callers must keep the two consistent.
	 */
	private float freight;

	private String mart;

	/**
	 * Stored as a raw long with no unit conversion.
	 */
	private long ordercreatetime;

	private long orderid;

	private String shipcode;

	private String shops;

	private float total;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShipcode() {
		return shipcode;
	}

	public void setShipcode(String shipcode) {
		this.shipcode = shipcode;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public String getShops() {
		return shops;
	}

	public void setShops(String shops) {
		this.shops = shops;
	}

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public long getOrdercreatetime() {
		return ordercreatetime;
	}

	public void setOrdercreatetime(long ordercreatetime) {
		this.ordercreatetime = ordercreatetime;
	}

	public long getBuyerid() {
		return buyerid;
	}

	public void setBuyerid(long buyerid) {
		this.buyerid = buyerid;
	}

	public String getBuyername() {
		return buyername;
	}

	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}

	public String getMart() {
		return mart;
	}

	public void setMart(String mart) {
		this.mart = mart;
	}
}
