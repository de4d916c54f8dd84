/*
 * Bean for one income and expense row with typeid, yearmonth, date, money, orderid, ordersn and
 * tradingno, plus a local display flag.
 */
package com.mileza.module;

/**
 * 收支明细的一行。typeid从1开始，对应类型说明表的第typeid-1项；yearmonth形如"201603"
 */
public class ShouZhiMingxiEntity {
	/**
	 * Example: typeid 3 selects entry 2. An absent typeid reads 0 and maps to index -1, so readers
	 * must check the range.
	 */
	private int typeid;
	private String yearmonth;
	private String date;
	/**
	 * money is a string, so no rounding or arithmetic happens here.
	 */
	private String money;
	private String orderid;
	private String ordersn;
	private String tradingno;
	// 列表中是否在这一行显示月份标题，由adapter设置，不来自服务器
	private boolean ifShowMonth;

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getYearmonth() {
		return yearmonth;
	}

	public void setYearmonth(String yearmonth) {
		this.yearmonth = yearmonth;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdersn() {
		return ordersn;
	}

	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	public String getTradingno() {
		return tradingno;
	}

	public void setTradingno(String tradingno) {
		this.tradingno = tradingno;
	}

	public boolean isIfShowMonth() {
		return ifShowMonth;
	}

	/**
	 * Plain setter; the flag starts false on every new object.
	 */
	public void setIfShowMonth(boolean ifShowMonth) {
		this.ifShowMonth = ifShowMonth;
	}
}
