/*
 * Mutable holder for one goods entry of a shop listing, read and written only through getters and
 * setters.
 */
package com.mileza.module;

public class XunxianGoods {

	/**
	 * The goods id is a long while the shop id is a string, so matching it against the int shop id
	 * in Xunxian needs a conversion.
	 */
	private long goodsid;
	private String goodsimg;
	private String goodsname;
	private String shopid;
	/**
	 * Both prices and the sell count are text and are never parsed here.
	 */
	private String goodsmarketprice;
	private String goodsprice;
	private String selltimes;
	private String word;
	
	       
	public long getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(long goodsid) {
		this.goodsid = goodsid;
	}
	public String getGoodsimg() {
		return goodsimg;
	}
	
	
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getGoodsmarketprice() {
		return goodsmarketprice;
	}
	public void setGoodsmarketprice(String goodsmarketprice) {
		this.goodsmarketprice = goodsmarketprice;
	}
	public String getGoodsprice() {
		return goodsprice;
	}
	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}
	public String getSelltimes() {
		return selltimes;
	}
	public void setSelltimes(String selltimes) {
		this.selltimes = selltimes;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	
	
}
