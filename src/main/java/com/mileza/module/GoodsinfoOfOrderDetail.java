/*
 * Serializable trio of String fields, typegoods, shopid and from, each stored and returned
 * unchanged.
 */
package com.mileza.module;

import java.io.Serializable;

public class GoodsinfoOfOrderDetail implements Serializable {
	/**
	 * Held as free text; nothing here restricts its values.
	 */
	private String typegoods;
	private String shopid;
	private String from;

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setTypegoods(String typegoods) {
		this.typegoods = typegoods;
	}

	public String getTypegoods() {
		return typegoods;
	}

}
