/*
 * Part of the backend stand-in (see StandInServer): message center, system messages, private chat, notices.
 * Store: "sysmessages" (one user's system messages, messagetype 0-系统消息 1-优惠促销 2-店铺消息), "chatmessages" (from one
 * user to another; a conversation's chatid is the other user's userid) and "notifications" (the notices and push news).
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageRoutes {

	static final String[] GROUPS = { "系统消息", "优惠促销", "店铺消息", "私聊消息" };

	static void register() {
		Store store = StandInServer.store;
		// Unread system messages and chat messages of the user.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=newmsgcount", request -> {
			String userid = request.loggedIn().getString("userid");
			int count = 0;
			for (JSONObject message : sysMessages(userid, null)) {
				count += message.getBooleanValue("read") ? 0 : 1;
			}
			for (JSONObject message : chatMessages(userid, null)) {
				count += userid.equals(message.getString("to")) && !message.getBooleanValue("read") ? 1 : 0;
			}
			return Reply.ok().fluentPut("count", count);
		});
		// The message groups, each with its latest message (messagetype 3 is the private chats).
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=messages", request -> {
			String userid = request.loggedIn().getString("userid");
			JSONArray groups = new JSONArray();
			for (int type = 0; type < GROUPS.length; type++) {
				List<JSONObject> list = type < 3 ? sysMessages(userid, String.valueOf(type)) : chatMessages(userid, null);
				JSONObject latest = list.isEmpty() ? null : list.get(0);
				groups.add(new JSONObject().fluentPut("messagetype", String.valueOf(type)).fluentPut("title", GROUPS[type])
						.fluentPut("time", latest == null ? "" : latest.getString(type < 3 ? "datetime" : "time"))
						.fluentPut("text", latest == null ? "暂无消息" : latest.getString(type < 3 ? "content" : "message")));
			}
			return page(groups, Integer.parseInt(request.param("beginindex")), Integer.parseInt(request.param("pagesize")),
					"messages");
		});
		// One type of system messages, newest first, after the message id beginindex (0: from the newest); read once sent.
		StandInServer.on(CoreRoutes.API + "messagecenter.php?op=systemmessagelist", request -> {
			String userid = request.loggedIn().getString("userid");
			long begin = Long.parseLong(request.param("beginindex"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject message : sysMessages(userid, request.param("messagetype"))) {
				if (begin == 0 || message.getLongValue("messageid") < begin) {
					list.add(message);
				}
			}
			JSONObject reply = page(new JSONArray(new ArrayList<Object>(list)), 0, Integer.parseInt(request.param("pagesize")),
					"messages");
			for (Object message : reply.getJSONArray("messages")) {
				((JSONObject) message).put("read", true);
			}
			return reply;
		});
		// The user's conversations, the latest first, page pageindex (from 0).
		StandInServer.on(CoreRoutes.API + "messagecenter.php?op=chatlist", request -> {
			String userid = request.loggedIn().getString("userid");
			Map<String, JSONObject> chats = new LinkedHashMap<String, JSONObject>();
			for (JSONObject message : chatMessages(userid, null)) {
				String other = userid.equals(message.getString("from")) ? message.getString("to") : message.getString("from");
				if (!chats.containsKey(other)) {
					JSONObject user = store.find("users", "userid", other);
					chats.put(other, new JSONObject().fluentPut("chatid", other).fluentPut("chatname", user.getString("nickname"))
							.fluentPut("chatimage", user.getString("headimage")).fluentPut("chattime", message.getString("time"))
							.fluentPut("massagesummary", message.getString("message")));
				}
			}
			int size = Integer.parseInt(request.param("pagesize"));
			return page(new JSONArray(new ArrayList<Object>(chats.values())), Integer.parseInt(request.param("pageindex")) * size,
					size, "chatlist");
		});
		// Removes a conversation (chatid -1: all of them) from the user's side.
		StandInServer.on(CoreRoutes.API + "messagecenter.php?op=deletechat", request -> {
			String userid = request.loggedIn().getString("userid");
			String chatid = request.param("chatid");
			List<JSONObject> list = chatMessages(userid, "-1".equals(chatid) ? null : chatid);
			if (list.isEmpty()) {
				return Reply.fail("没有这个会话");
			}
			for (JSONObject message : list) {
				message.put(userid.equals(message.getString("from")) ? "fromdeleted" : "todeleted", true);
			}
			return Reply.ok();
		});
		// A conversation's messages, newest first, before the message id beginindex (0: from the newest); read once sent.
		StandInServer.on(CoreRoutes.API + "messagecenter.php?op=popmessagelist", request -> {
			String userid = request.loggedIn().getString("userid");
			long begin = Long.parseLong(request.param("beginindex"));
			JSONArray list = new JSONArray();
			for (JSONObject message : chatMessages(userid, request.param("chartid"))) {
				if (begin == 0 || message.getLongValue("messageid") < begin) {
					list.add(message);
				}
			}
			JSONObject reply = page(list, 0, Integer.parseInt(request.param("pagesize")), "messages");
			JSONArray messages = new JSONArray();
			for (Object item : reply.getJSONArray("messages")) {
				JSONObject message = (JSONObject) item;
				if (userid.equals(message.getString("to"))) {
					message.put("read", true);
				}
				messages.add(new JSONObject().fluentPut("messageid", message.getString("messageid"))
						.fluentPut("message", message.getString("message")).fluentPut("time", message.getString("time"))
						.fluentPut("isself", userid.equals(message.getString("from")) ? 1 : 0));
			}
			return reply.fluentPut("messages", messages);
		});
		StandInServer.on(CoreRoutes.API + "messagecenter.php?op=sendmessage", request -> {
			String userid = request.loggedIn().getString("userid");
			String text = request.param("message");
			if (store.find("users", "userid", request.param("chartid")) == null) {
				return Reply.fail("用户不存在");
			}
			if (text == null || text.trim().isEmpty()) {
				return Reply.fail("不能发送空白内容");
			}
			store.list("chatmessages").add(new JSONObject().fluentPut("messageid", store.nextId()).fluentPut("from", userid)
					.fluentPut("to", request.param("chartid")).fluentPut("message", text)
					.fluentPut("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()))
					.fluentPut("read", false));
			return Reply.ok();
		});
		// The first notice after the one the app last showed (messageid), if any.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=getnewnotification", request -> {
			long shown = Long.parseLong(request.param("messageid"));
			JSONObject next = null;
			for (Object item : store.list("notifications")) {
				JSONObject notice = (JSONObject) item;
				long id = notice.getLongValue("messageid");
				if (id > shown && (next == null || id < next.getLongValue("messageid"))) {
					next = notice;
				}
			}
			JSONObject reply = Reply.ok().fluentPut("ifshow", next != null);
			return next == null ? reply : reply.fluentPut("data", next);
		});
		// What a push news opens.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=getnotificationaction", request -> {
			JSONObject notice = store.find("notifications", "messageid", request.param("messageid"));
			return notice == null ? Reply.fail("消息不存在") : Reply.ok().fluentPut("action", notice.getString("action"));
		});
	}

	/** The user's system messages (of one type, or all), newest first. */
	static List<JSONObject> sysMessages(String userid, String type) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object item : StandInServer.store.list("sysmessages")) {
			JSONObject message = (JSONObject) item;
			if (userid.equals(message.getString("userid")) && (type == null || type.equals(message.getString("messagetype")))) {
				list.add(message);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("messageid"), a.getLongValue("messageid")));
		return list;
	}

	/** The chat messages the user still has (with one other user, or all), newest first. */
	static List<JSONObject> chatMessages(String userid, String other) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object item : StandInServer.store.list("chatmessages")) {
			JSONObject message = (JSONObject) item;
			boolean mine = userid.equals(message.getString("from")) && !message.getBooleanValue("fromdeleted");
			boolean theirs = userid.equals(message.getString("to")) && !message.getBooleanValue("todeleted");
			String peer = mine ? message.getString("to") : message.getString("from");
			if ((mine || theirs) && (other == null || other.equals(peer))) {
				list.add(message);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("messageid"), a.getLongValue("messageid")));
		return list;
	}

	/** Items from..from+size of a list, as the reply's field, with hasmore. */
	static JSONObject page(JSONArray all, int from, int size, String field) {
		from = Math.min(from, all.size());
		int to = Math.min(all.size(), from + size);
		return Reply.ok().fluentPut(field, new JSONArray(new ArrayList<Object>(all.subList(from, to))))
				.fluentPut("hasmore", to < all.size());
	}
}
