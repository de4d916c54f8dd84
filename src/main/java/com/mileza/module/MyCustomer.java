/*
 * Bean for one customer with a username, an int buytimes count and a float pay total.
 */
package com.mileza.module;

/**
 * 客户管理中的一个客户：用户名、购买次数和消费金额
 */
public class MyCustomer {
	private String username;
	private int buytimes;
	/**
	 * A float, so totals are approximate; round them before showing.
	 */
	private float pay;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getBuytimes() {
		return buytimes;
	}

	public void setBuytimes(int buytimes) {
		this.buytimes = buytimes;
	}

	public float getPay() {
		return pay;
	}

	public void setPay(float pay) {
		this.pay = pay;
	}
}
