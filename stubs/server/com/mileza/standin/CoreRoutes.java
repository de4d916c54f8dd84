/*
 * Part of the backend stand-in (see StandInServer): the server time and the calls the start makes.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONObject;

public class CoreRoutes {

	static final String API = "/app/";
	/** The last server time sent, for a test to compare. */
	public static volatile long sentSysTime;

	static void register() {
		StandInServer.on(API + "nodejs.php?op=systime", request -> {
			JSONObject reply = Reply.ok();
			sentSysTime = System.currentTimeMillis();
			reply.put("systime", sentSysTime);
			return reply;
		});
	}
}
