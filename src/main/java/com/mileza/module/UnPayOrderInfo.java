/*
 * Mutable serializable holder for one unpaid order as shown in a list, with every field a string
 * that stays null until its setter runs.
 */
package com.mileza.module;

import java.io.Serializable;

public class UnPayOrderInfo implements Serializable{
	
	private String orderid;     //订单号
    private String orderno;     //订单编号
    /**
     * No check ties paysn to orderid or orderno; each is set on its own.
     */
    private String paysn;       //支付时订单号
    private String time;        //时间
    private String label;       //状态
    /**
     * The thumbnails stay as one joined string; this class never splits it, so readers must split
     * on the comma themselves.
     */
    private String goods;       //商品缩略图 多个用逗号(,)隔开
    private String payurl;      //继续支付跳转
    
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setGoods(String goods) {
		this.goods = goods;
	}
	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}
	
	
	public String getOrderid() {
		return orderid;
	}
	public String getOrderno() {
		return orderno;
	}
	public String getPaysn() {
		return paysn;
	}
	public String getTime() {
		return time;
	}
	public String getLabel() {
		return label;
	}
	public String getGoods() {
		return goods;
	}
	public String getPayurl() {
		return payurl;
	}
    
    
}
