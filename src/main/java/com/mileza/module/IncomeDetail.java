/*
 * Bean for one income row with a type label, a long date, a float amount and an int direction
 * flag.
 */
package com.mileza.module;

/**
 * 收入明细的一行：date为毫秒时间，incomeType为0收入、1支出
 */
public class IncomeDetail {
	private String type;
	private long date;
	/**
	 * A float, so an amount such as 0.1 is not held exactly; round it when formatting for display.
	 */
	private float money;
	private int incomeType;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public int getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(int incomeType) {
		this.incomeType = incomeType;
	}
}
