/*
 * Three String fields, shopname, sell and tribute, each with a getter and setter; all start null
 * and are stored unchecked.
 */
package com.mileza.module;

public class FanYongMingxiEntity {
	private String shopname;
	private String sell;
	private String tribute;
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getSell() {
		return sell;
	}
	public void setSell(String sell) {
		this.sell = sell;
	}
	public String getTribute() {
		return tribute;
	}
	public void setTribute(String tribute) {
		this.tribute = tribute;
	}
	
}
