/*
 * Wraps a single gcid string with a getter and a setter and no other logic.
 */
package com.mileza.module;

public class Params_type0 {

	private String gcid;

	public String getGcid() {
		return gcid;
	}

	public void setGcid(String gcid) {
		this.gcid = gcid;
	}
}
