/*
 * Holds a set of income and withdrawal values as plain mutable properties. Amounts are kept as
 * strings exactly as set, and flags and counts are primitives. No method computes, converts or
 * checks anything, so each getter returns what its setter last stored. Unset strings read back as
 * null, unset flags as false and withdrawMaxCount as 0, and callers must handle those defaults
 * themselves.
 */
package com.mileza.module;

public class MyIncome {

	/**
	 * The amount strings in this and the other String fields are never parsed here, so any
	 * formatting or arithmetic on them is the caller's job.
	 */
	private String all;

	private String allwithdraw;

	private boolean canwithdraw;

	private String currentall;

	private String currentwithdraw;

	private String frozen;

	/**
	 * Exposed as isIsincomepwd and setIsincomepwd, so code that derives property names from
	 * accessors sees the doubled prefix.
	 */
	private boolean isincomepwd;

	private boolean leftbuttonshow;

	private boolean leftbuttontbindsecuritycard;

	private String leftbuttontitle;

	private boolean openfinance;

	/**
	 * Stays 0 until setWithdrawMaxCount is called. No lower or upper bound is enforced, so a
	 * negative value is stored as given.
	 */
	private int withdrawMaxCount;

	private String yunaction;

	public String getYunaction() {
		return yunaction;
	}

	public void setYunaction(String yunaction) {
		this.yunaction = yunaction;
	}

	public boolean isOpenfinance() {
		return openfinance;
	}

	public void setOpenfinance(boolean openfinance) {
		this.openfinance = openfinance;
	}

	public String getCurrentall() {
		return currentall;
	}

	public void setCurrentall(String currentall) {
		this.currentall = currentall;
	}

	public String getCurrentwithdraw() {
		return currentwithdraw;
	}

	public void setCurrentwithdraw(String currentwithdraw) {
		this.currentwithdraw = currentwithdraw;
	}

	public String getFrozen() {
		return frozen;
	}

	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}

	public String getAll() {
		return all;
	}

	public void setAll(String all) {
		this.all = all;
	}

	public String getAllwithdraw() {
		return allwithdraw;
	}

	public void setAllwithdraw(String allwithdraw) {
		this.allwithdraw = allwithdraw;
	}

	public boolean isCanwithdraw() {
		return canwithdraw;
	}

	public void setCanwithdraw(boolean canwithdraw) {
		this.canwithdraw = canwithdraw;
	}

	public void setWithdrawMaxCount(int withdrawMaxCount) {
		this.withdrawMaxCount = withdrawMaxCount;
	}

	public int getWithdrawMaxCount() {
		return withdrawMaxCount;
	}

	public void setIsincomepwd(boolean isincomepwd) {
		this.isincomepwd = isincomepwd;
	}

	public boolean isIsincomepwd() {
		return isincomepwd;
	}

	public String getLeftbuttontitle() {
		return leftbuttontitle;
	}

	public void setLeftbuttontitle(String leftbuttontitle) {
		this.leftbuttontitle = leftbuttontitle;
	}

	public boolean isLeftbuttonshow() {
		return leftbuttonshow;
	}

	public void setLeftbuttonshow(boolean leftbuttonshow) {
		this.leftbuttonshow = leftbuttonshow;
	}

	public boolean isLeftbuttontbindsecuritycard() {
		return leftbuttontbindsecuritycard;
	}

	public void setLeftbuttontbindsecuritycard(
			boolean leftbuttontbindsecuritycard) {
		this.leftbuttontbindsecuritycard = leftbuttontbindsecuritycard;
	}
}
