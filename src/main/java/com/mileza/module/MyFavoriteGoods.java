/*
 * Bean for one favorited goods item. It holds server fields goodsid, shopid, goodsname, goodsimg,
 * goodsprice and favtimes, plus a local selection flag.
 */
package com.mileza.module;

/**
 * 收藏的一个商品
 */
public class MyFavoriteGoods {
	/**
	 * goodsid is a long while shopid is an int, so the two ids have different ranges.
	 */
	private long goodsid;
	private int shopid;
	private String goodsname;
	private String goodsimg;
	/**
	 * A float price, so exact decimal amounts are not preserved.
	 */
	private float goodsprice;
	private int favtimes;
	// 编辑时是否被选中，只在本地使用
	private boolean hasSelected;

	public long getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(long goodsid) {
		this.goodsid = goodsid;
	}

	public int getShopid() {
		return shopid;
	}

	public void setShopid(int shopid) {
		this.shopid = shopid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getGoodsimg() {
		return goodsimg;
	}

	public void setGoodsimg(String goodsimg) {
		this.goodsimg = goodsimg;
	}

	public float getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(float goodsprice) {
		this.goodsprice = goodsprice;
	}

	public int getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(int favtimes) {
		this.favtimes = favtimes;
	}

	/**
	 * The flag starts false on every newly created object, so a freshly built list has nothing
	 * selected.
	 */
	public boolean isHasSelected() {
		return hasSelected;
	}

	public void setHasSelected(boolean hasSelected) {
		this.hasSelected = hasSelected;
	}
}
