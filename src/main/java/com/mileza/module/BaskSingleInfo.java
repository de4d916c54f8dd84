/*
 * Adds basksinglename, basksingletime, userimg and a delete-permission flag to the fields
 * inherited from BaseBaskSingleInfo, and is serializable through that parent.
 */
package com.mileza.module;

public class BaskSingleInfo extends BaseBaskSingleInfo{
	private String basksinglename;
	/**
	 * The time is kept as raw text; nothing here parses or formats it.
	 */
	private String basksingletime;
	private String userimg;
	private boolean candelete;//是否能删除
	
	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}
	public void setBasksinglename(String basksinglename) {
		this.basksinglename = basksinglename;
	}
	public void setBasksingletime(String basksingletime) {
		this.basksingletime = basksingletime;
	}

	public void setCandelete(boolean candelete) {
		this.candelete = candelete;
	}

	public String getBasksinglename() {
		return basksinglename;
	}
	public String getBasksingletime() {
		return basksingletime;
	}
	public String getUserimg() {
		return userimg;
	}

	public boolean isCandelete() {
		return candelete;
	}
}
