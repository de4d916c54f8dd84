/*
 * Describes one product entry as mutable properties. Prices, commission and selling count are
 * strings stored as given, and purchasable is the only non-string value. The accessors neither
 * validate nor derive, so comparing myprice with marketprice or summing commission means parsing
 * the strings first, and a null or non-numeric value must be handled there.
 */
package com.mileza.module;

public class ProductItemEnty {

	private String commission;

	private String countryaction;

	private String countryicon;

	private String countryname;

	/**
	 * The accessors keep this spelling, getDescreption and setDescreption, and likewise
	 * getLableicon for lableicon.
	 */
	private String descreption;

	private String goodsid;

	private String goodsimage;

	private String goodsname;

	private String lableicon;

	private String marketprice;

	private String myprice;

	/**
	 * Defaults to false, so an entry is not purchasable unless setPurchasable(true) is called.
	 */
	private boolean purchasable;

	/**
	 * A string, not a number, so sorting by it as text would put "9" after "10".
	 */
	private String sellingnum;

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getDescreption() {
		return descreption;
	}

	public void setDescreption(String descreption) {
		this.descreption = descreption;
	}

	public String getCountryicon() {
		return countryicon;
	}

	public void setCountryicon(String countryicon) {
		this.countryicon = countryicon;
	}

	public String getCountryname() {
		return countryname;
	}

	public void setCountryname(String countryname) {
		this.countryname = countryname;
	}

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getMyprice() {
		return myprice;
	}

	public void setMyprice(String myprice) {
		this.myprice = myprice;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getSellingnum() {
		return sellingnum;
	}

	public void setSellingnum(String sellingnum) {
		this.sellingnum = sellingnum;
	}

	public boolean isPurchasable() {
		return purchasable;
	}

	public void setPurchasable(boolean purchasable) {
		this.purchasable = purchasable;
	}

	public String getCountryaction() {
		return countryaction;
	}

	public void setCountryaction(String countryaction) {
		this.countryaction = countryaction;
	}

	public String getLableicon() {
		return lableicon;
	}

	public void setLableicon(String lableicon) {
		this.lableicon = lableicon;
	}
}
