/*
 * Mutable, serializable holder for one bask-single post's data, filled through setters and read
 * through getters with no checks or derived values; BaskSingleInfo extends it with more fields.
 */
package com.mileza.module;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class BaseBaskSingleInfo implements Serializable{
	private int basksingleid;
	private String basksinglecontent;
	private int praise;
	private int message;//评论个数
	private boolean ispraise;//是否已经点过赞
	private String tags;//标签
	/**
	 * Kept as a single String even when several images are present; nothing in this class splits
	 * it.
	 */
	private String goodsImags;//晒单图片，可多个
	/**
	 * Starts at 0 and changes only through setSelectIndex.
	 */
	private int selectIndex = 0;
	private String shareurl;//分享链接
	
	public void setBasksingleid(int basksingleid) {
		this.basksingleid = basksingleid;
	}

	public void setBasksinglecontent(String basksinglecontent) {
		this.basksinglecontent = basksinglecontent;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public void setMessage(int message) {
		this.message = message;
	}

	public void setIspraise(boolean ispraise) {
		this.ispraise = ispraise;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setGoodsImags(String goodsImags) {
		this.goodsImags = goodsImags;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public int getBasksingleid() {
		return basksingleid;
	}

	public String getBasksinglecontent() {
		return basksinglecontent;
	}

	public int getPraise() {
		return praise;
	}

	public int getMessage() {
		return message;
	}

	public boolean isIspraise() {
		return ispraise;
	}

	public String getTags() {
		return tags;
	}

	public String getGoodsImags() {
		return goodsImags;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public String getShareurl() {
		return shareurl;
	}

}
