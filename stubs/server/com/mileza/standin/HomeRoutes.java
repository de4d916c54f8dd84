/*
 * Part of the backend stand-in (see StandInServer): the home page data and the home modules'
 * actions.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class HomeRoutes {

	static void register() {
		// The tabs, the search hint and one page of a tab's modules (type = the tab's param).
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=getMileZaIndexPage", request -> {
			JSONObject home = StandInServer.store.root().getJSONObject("home");
			JSONArray modules = home.getJSONObject("pages").getJSONArray(request.param("type"));
			if (modules == null) {
				return Reply.fail("没有这个分类");
			}
			int index = Integer.parseInt(request.param("pageindex"));
			int size = Integer.parseInt(request.param("pagesize"));
			int from = Math.min(modules.size(), (index - 1) * size);
			int to = Math.min(modules.size(), from + size);
			JSONObject reply = Reply.ok();
			reply.put("version", home.getString("version"));
			reply.put("tab", home.getJSONArray("tabs"));
			reply.put("searchhint", home.getString("searchhint"));
			reply.put("datas", new JSONArray(modules.subList(from, to)));
			reply.put("hasmore", to < modules.size());
			return reply;
		});
	}
}
