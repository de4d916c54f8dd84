/*
 * Plain settings holder for a cash withdrawal screen: two safe-card flags, display text, amount
 * bounds, a target view and a default card. Unlike the order holders it is not Serializable.
 */
package com.mileza.module;

public class WithDrawCashModule {
	private boolean isbindsafecard;
	private boolean isshowsafecard;
	private String text;
	/**
	 * Both bounds are strings, and nothing here parses them or checks that the minimum is not
	 * above the maximum.
	 */
	private String minamount;
	private String maxamount;
	private String gotoview;
	private String defaultcard;
	public boolean isIsbindsafecard() {
		return isbindsafecard;
	}
	public void setIsbindsafecard(boolean isbindsafecard) {
		this.isbindsafecard = isbindsafecard;
	}
	public boolean isIsshowsafecard() {
		return isshowsafecard;
	}
	public void setIsshowsafecard(boolean isshowsafecard) {
		this.isshowsafecard = isshowsafecard;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMinamount() {
		return minamount;
	}
	public void setMinamount(String minamount) {
		this.minamount = minamount;
	}
	public String getMaxamount() {
		return maxamount;
	}
	public void setMaxamount(String maxamount) {
		this.maxamount = maxamount;
	}
	public String getGotoview() {
		return gotoview;
	}
	public void setGotoview(String gotoview) {
		this.gotoview = gotoview;
	}
	public String getDefaultcard() {
		return defaultcard;
	}
	public void setDefaultcard(String defaultcard) {
		this.defaultcard = defaultcard;
	}
	
}
