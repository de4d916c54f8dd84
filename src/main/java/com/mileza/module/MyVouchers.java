/*
 * Bean for one voucher with nine String fields: id, code, type, desc, begin, end, condition, state
 * and image. Each getter and setter passes its value through.
 */
package com.mileza.module;

/**
 * 我的优惠券中的一张
 */
public class MyVouchers {
	private String id;
	private String code;
	private String type;
	private String desc;
	/**
	 * begin and end stay strings. Nothing here parses them into times or compares them, so any
	 * expiry check is up to the reader.
	 */
	private String begin;
	private String end;
	private String condition;
	/**
	 * state is a free string too; compare it with equals, since no constants or checks exist here.
	 */
	private String state;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
