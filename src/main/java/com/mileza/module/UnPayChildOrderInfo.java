/*
 * Mutable serializable holder for one child order of an unpaid order, filled through setters and
 * read through getters with no logic between them. Every field starts null, or false for the
 * refund flag, until its setter runs.
 */
package com.mileza.module;

import java.io.Serializable;

public class UnPayChildOrderInfo implements Serializable{
	
	private String orderid;     //子订单号
    private String orderno;     //订单号(显示用)
    private String paysn;       //支付流水号
    /**
     * The amount is kept as text exactly as set; nothing here parses it or checks it as a number.
     */
    private String amount;      //支付金额      
    private String paytype;     //支付类型
    private String state;       //状态
    private String time;        //时间
    private String goodid;      //商品id
    private String goodsimage;  //商品图片
    private boolean isrefund;   //是否退款
    
    
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setIsrefund(boolean isrefund) {
		this.isrefund = isrefund;
	}
	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}
	public void setGoodsimage(String goodsimage) {
		this.goodsimage = goodsimage;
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
	public String getAmount() {
		return amount;
	}
	/**
	 * The getter for isrefund takes the is-prefix form isIsrefund, which bean introspection maps
	 * back to the property name isrefund.
	 */
	public boolean isIsrefund() {
		return isrefund;
	}
	public String getPaytype() {
		return paytype;
	}
	public String getState() {
		return state;
	}
	public String getTime() {
		return time;
	}
	public String getGoodid() {
		return goodid;
	}
	public String getGoodsimage() {
		return goodsimage;
	}
     
     
    
}
