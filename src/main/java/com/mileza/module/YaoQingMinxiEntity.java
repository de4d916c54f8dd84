/*
 * Plain data holder for one row of an invitation detail list: a shop's id, name, logo and opening
 * time, read and written through getters and setters that store values with no checks or
 * conversion.
 */
package com.mileza.module;

/**
 * 邀请明细的一行：被邀请开的店铺
 */
public class YaoQingMinxiEntity {
	private int shopid;
	private String shopname;
	private String shoplogo;
	private String opentime;

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	public void setShoplogo(String shoplogo) {
		this.shoplogo = shoplogo;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
}
