/*
 * Part of the backend stand-in (see StandInServer): the server time and the calls the start makes.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CoreRoutes {

	static final String API = "/app/";
	/** The server times sent, for a test to compare. */
	public static final Set<Long> sentSysTimes = ConcurrentHashMap.newKeySet();

	static void register() {
		StandInServer.on(API + "nodejs.php?op=systime", request -> {
			JSONObject reply = Reply.ok();
			long now = System.currentTimeMillis();
			sentSysTimes.add(now);
			reply.put("systime", now);
			return reply;
		});
	}
}
