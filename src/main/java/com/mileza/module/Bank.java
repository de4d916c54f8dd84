/*
 * Plain holder for a bank's name and icon strings, with a pass-through getter and setter for each
 * and no checks.
 */
package com.mileza.module;

/**
 * 可选的银行：名称和图标
 */
public class Bank {
	private String bankname;
	private String bankicon;

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankicon() {
		return bankicon;
	}

	public void setBankicon(String bankicon) {
		this.bankicon = bankicon;
	}
}
