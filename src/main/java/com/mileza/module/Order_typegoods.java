/*
 * Holds the per-item values that Order.setMyGoodsInfo copies into an Order and that
 * Order_next.setMyTypegoods partly reads. All values are stored unchanged by plain accessors.
 */
package com.mileza.module;

public class Order_typegoods {

	private String cancancel;

	private String goodid;

	private String goodsimage;

	private String goodsprice;

	private String refundstate;

	/**
	 * An int that reads 0 until set. Order.setMyGoodsInfo copies it as is, so an unset value
	 * reaches the Order as 0.
	 */
	private int refundtype;

	public int getRefundtype() {
		return refundtype;
	}

	public void setRefundtype(int refundtype) {
		this.refundtype = refundtype;
	}

	public String getGoodsprice() {
		return goodsprice;
	}

	public void setGoodsprice(String goodsprice) {
		this.goodsprice = goodsprice;
	}

	public String getCancancel() {
		return cancancel;
	}

	public void setCancancel(String cancancel) {
		this.cancancel = cancancel;
	}

	public String getRefundstate() {
		return refundstate;
	}

	public void setRefundstate(String refundstate) {
		this.refundstate = refundstate;
	}

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodsid) {
		goodid = goodsid;
	}

	public String getGoodsimage() {
		return goodsimage;
	}

	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
	}
}
