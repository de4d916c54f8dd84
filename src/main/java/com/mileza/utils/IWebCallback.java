/*
 * Single-method callback that receives one string value.
 */
package com.mileza.utils;

public interface IWebCallback {
	public void webCallback(String value);
}
