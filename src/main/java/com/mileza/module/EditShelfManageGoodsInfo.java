/*
 * Mutable record of one goods entry: id, goods_name, goods_image, image, price, profit, sell-out
 * and sales fields, plus isstate and optype. Fields are declared between the accessors, so scan
 * the whole class when adding one. Not Serializable.
 */
package com.mileza.module;

public class EditShelfManageGoodsInfo {
	private String id;
	private String goods_name;
	private String goods_image;
	private String image;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Price is kept as text while profit below is a double, so comparing or combining the two
	 * needs a parse first.
	 */
	private String price;
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_image() {
		return goods_image;
	}
	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	private double profit;//利润
	private boolean sellout;//是否售罄
	private String selltimes;//总共出售
	public void setImage(String image) {
		this.image = image;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setProfit(double profit) {
		this.profit = profit;
	}
	public void setSellout(boolean sellout) {
		this.sellout = sellout;
	}
	public void setSelltimes(String selltimes) {
		this.selltimes = selltimes;
	}
	public boolean isSellout() {
		return sellout;
	}
	public double getProfit() {
		return profit;
	}
	public String getImage() {
		return image;
	}
	public String getPrice() {
		return price;
	}
	public String getSelltimes() {
		return selltimes;
	}
	private boolean isstate;
	public void setIsstate(boolean isstate) {
		this.isstate = isstate;
	}
	public boolean isIsstate() {
		return isstate;
	}
	/**
	 * Defaults to 0 until setOptype is called; no values are checked here.
	 */
	private int optype;
	public void setOptype(int optype) {
		this.optype = optype;
	}
	public int getOptype() {
		return optype;
	}
	
}
