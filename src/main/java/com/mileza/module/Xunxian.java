/*
 * Mutable holder for one shop entry with its goods text, goods count and three flags for
 * favourite, selection and loading state, all false until set.
 */
package com.mileza.module;

public class Xunxian {
    
    private int shopid;
    private String shopname;
    private String shopimg;
    private String goods;
    /**
     * The count is stored apart from the goods string, and nothing keeps the two consistent.
     */
    private int goodscount;
    private boolean faved;
    private boolean hasSelected;
    /**
     * loaded and hasSelected are plain flags; only their own setters change them.
     */
    private boolean loaded;
	public boolean isFaved() {
		return faved;
	}
	public void setFaved(boolean faved) {
		this.faved = faved;
	}
	public boolean isHasSelected() {
		return hasSelected;
	}
	public void setHasSelected(boolean hasSelected) {
		this.hasSelected = hasSelected;
	}
	public String getGoods() {
		return goods;
	}
	public void setGoods(String goods) {
		this.goods = goods;
	}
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
	public String getShopimg() {
		return shopimg;
	}
	public void setShopimg(String shopimg) {
		this.shopimg = shopimg;
	}
	public int getGoodscount() {
		return goodscount;
	}
	public void setGoodscount(int goodscount) {
		this.goodscount = goodscount;
	}

	public boolean isLoaded() {
		return loaded;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

}
