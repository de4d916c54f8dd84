/*
 * Part of the backend stand-in (see StandInServer): the reply shapes the app's code reads.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONObject;

public class Reply {

	public static JSONObject ok() {
		JSONObject reply = new JSONObject();
		reply.put("success", true);
		return reply;
	}

	public static JSONObject fail(String message) {
		JSONObject reply = new JSONObject();
		reply.put("success", false);
		reply.put("message", message);
		return reply;
	}
}
