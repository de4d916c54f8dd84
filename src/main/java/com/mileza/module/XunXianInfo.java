/*
 * Serializable wrapper that pairs an integer type with three optional payloads, each null until
 * set.
 */
package com.mileza.module;

import java.io.Serializable;

public class XunXianInfo implements Serializable {
	
	/**
	 * Nothing in this class links the type value to which payload is filled, so readers must pick
	 * the payload from the type themselves.
	 */
	private int type;
	private StarShopInfo starShopInfo;
	private MasterSayInfo masterSayInfo;
	private BaskSingleInfo baskSingleInfo;
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public void setStarShopInfo(StarShopInfo starShopInfo) {
		this.starShopInfo = starShopInfo;
	}
	public StarShopInfo getStarShopInfo() {
		return starShopInfo;
	}
	public void setMasterSayInfo(MasterSayInfo masterSayInfo) {
		this.masterSayInfo = masterSayInfo;
	}
	public MasterSayInfo getMasterSayInfo() {
		return masterSayInfo;
	}
	public void setBaskSingleInfo(BaskSingleInfo baskSingleInfo) {
		this.baskSingleInfo = baskSingleInfo;
	}
	public BaskSingleInfo getBaskSingleInfo() {
		return baskSingleInfo;
	}

}
