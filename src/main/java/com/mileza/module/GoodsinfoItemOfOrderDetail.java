/*
 * Serializable record of one goods item in an order detail, with every value but isGroup held as a
 * String, including count, price and the canrefound and cancancelrefound flags.
 */
package com.mileza.module;

import java.io.Serializable;

public class GoodsinfoItemOfOrderDetail implements Serializable {
	private String goodsid;
	private String name;
	/**
	 * Count is text, so a value such as "2" must be parsed before any arithmetic.
	 */
	private String count;
	private String price;
	private String image;
	/**
	 * These two hold text rather than booleans; nothing here defines which values mean yes.
	 */
	private String canrefound;
	private String cancancelrefound;
	private String goodpayment;
	private String shopid;
	private String from;
	/**
	 * With setGroup and isGroup as accessors, the JavaBeans naming rules expose this as a boolean
	 * property called group, not isGroup.
	 */
	private boolean isGroup;
	
	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setCancancelrefound(String cancancelrefound) {
		this.cancancelrefound = cancancelrefound;
	}
	
	public void setCanrefound(String canrefound) {
		this.canrefound = canrefound;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}
	
	public void setImage(String image) {
		this.image = image;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getCancancelrefound() {
		return cancancelrefound;
	}
	
	public String getCanrefound() {
		return canrefound;
	}
	
	public String getCount() {
		return count;
	}
	
	public String getGoodsid() {
		return goodsid;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPrice() {
		return price;
	}
	
	public void setGoodpayment(String goodpayment) {
		this.goodpayment = goodpayment;
	}

	public String getGoodpayment() {
		return goodpayment;
	}

}
