/*
 * Part of the backend stand-in (see StandInServer): open a shop, shop home, settings, fitment, authorization.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopRoutes {

	private static final String SHELVE = CoreRoutes.API + "shelvemanage.php?op=";
	private static final String DECORATE = CoreRoutes.API + "decorate.php?op=";

	static void register() {
		// The shop entry's check: /myshop/android/<token>, status "0" with a shop, "1" without.
		StandInServer.on("/myshop/android/", request -> {
			JSONObject user = StandInServer.store.userByToken(request.arg(0));
			if (user == null) {
				return Reply.fail("请先登录");
			}
			JSONObject reply = Reply.ok();
			reply.put("status", shopOf(user) == null ? "1" : "0");
			return reply;
		});
		// Whether the user has bound a phone; without one, whether a password is set.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=checkbindphone", request -> {
			JSONObject user = request.loggedIn();
			if (empty(user.getString("bindphone"))) {
				JSONObject reply = Reply.fail("请先绑定手机");
				reply.put("passwordable", !empty(user.getString("password")));
				return reply;
			}
			JSONObject reply = Reply.ok();
			reply.put("bindphone", user.getString("bindphone"));
			return reply;
		});
		// A shop opened with an unused invite code of another shop; it starts with the user's name.
		// A refusal is an error status: the form reads it through its failure callback.
		StandInServer.on(SHELVE + "openshop", request -> {
			JSONObject user = request.loggedIn();
			if (shopOf(user) != null) {
				throw new StandInServer.Status(400, Reply.fail("您已开通店铺").toJSONString());
			}
			JSONObject code = StandInServer.store.find("invitecodes", "code", request.param("key"));
			if (code == null || !empty(code.getString("usedby"))) {
				throw new StandInServer.Status(400, Reply.fail("邀请码无效").toJSONString());
			}
			String shopid = String.valueOf(StandInServer.store.nextId());
			JSONObject shop = new JSONObject();
			shop.put("shopid", shopid);
			shop.put("userid", user.getString("userid"));
			shop.put("name", user.getString("nickname") + "的店");
			shop.put("notice", "");
			shop.put("introduction", "");
			shop.put("logo", "");
			shop.put("rate", "[5,8,10]");
			shop.put("tonextlevel", 1000);
			shop.put("decorateid", "1");
			StandInServer.store.list("shops").add(shop);
			code.put("usedby", shopid);
			JSONObject invited = new JSONObject();
			invited.put("shopid", shopid);
			invited.put("inviter", code.getString("shopid"));
			invited.put("shopname", shop.getString("name"));
			invited.put("shoplogo", "");
			invited.put("opentime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			invited.put("sell", 0);
			invited.put("tribute", 0);
			StandInServer.store.list("invitedshops").add(invited);
			JSONObject reply = Reply.ok();
			reply.put("shopid", shopid);
			return reply;
		});
		// The shop home: figures, rates, shelf count, the bind-phone and real-name prompts, authorization.
		StandInServer.on(SHELVE + "myshopinfo", request -> {
			JSONObject user = request.loggedIn();
			JSONObject shop = shop(request);
			int shelfcount = 0;
			for (Object item : StandInServer.store.list("shopgoods")) {
				shelfcount += shop.getString("shopid").equals(((JSONObject) item).getString("shopid")) ? 1 : 0;
			}
			JSONObject income = StandInServer.store.find("incomes", "userid", user.getString("userid"));
			boolean realname = income != null && !empty(income.getString("realname"));
			JSONObject reply = Reply.ok();
			reply.put("shopid", shop.getString("shopid"));
			reply.put("shopname", shop.getString("name"));
			reply.put("shopimg", shop.getString("logo"));
			reply.put("monthsell", shop.getDoubleValue("monthsell"));
			reply.put("monthincome", shop.getDoubleValue("monthincome"));
			reply.put("tonextlevel", shop.getDoubleValue("tonextlevel"));
			reply.put("rate", shop.getString("rate"));
			reply.put("shelfcount", shelfcount);
			reply.put("member_mobile", user.getString("bindphone"));
			reply.put("isShowBindmobile", empty(user.getString("bindphone")));
			reply.put("haspassword", !empty(user.getString("password")));
			reply.put("isrealnname", !realname);
			reply.put("realnametitle", "为了您的资金安全，请先完成实名认证");
			reply.put("realnamebtn", "去实名认证");
			reply.put("authorize", shop.getIntValue("authorize"));
			reply.put("showauthorize", shop.getBooleanValue("showauthorize"));
			reply.put("authorizeinfo", shop.getString("authorizeinfo"));
			reply.put("authorizedate", shop.getString("authorizedate"));
			reply.put("authorizelevelname", shop.getString("authorizelevelname"));
			return reply;
		});
		StandInServer.on(SHELVE + "myshopsettings", request -> {
			JSONObject shop = shop(request);
			JSONObject reply = Reply.ok();
			reply.put("logo", shop.getString("logo"));
			reply.put("shopname", shop.getString("name"));
			reply.put("description", shop.getString("introduction"));
			reply.put("notice", shop.getString("notice"));
			return reply;
		});
		// The form's op: 0 the name, 1 the introduction, 2 the notice.
		StandInServer.on(SHELVE + "updateshopsettings", request -> {
			JSONObject shop = shop(request);
			String value = request.param("value") == null ? "" : request.param("value").trim();
			String field = new String[] { "name", "introduction", "notice" }[Integer.parseInt(request.param("op"))];
			if (field.equals("name") && value.isEmpty()) {
				return Reply.fail("店铺名称不能为空");
			}
			if (value.length() > (field.equals("name") ? 20 : 100)) {
				return Reply.fail("内容过长");
			}
			shop.put(field, value);
			return Reply.ok();
		});
		// A new logo, sent as the multipart field "file".
		StandInServer.on(SHELVE + "updateshopsettingslogo", request -> {
			JSONObject shop = shop(request);
			if (!hasFile(request)) {
				return Reply.fail("请选择图片");
			}
			shop.put("logo", CoreRoutes.picture(request, "shop" + shop.getString("shopid") + "-" + StandInServer.store.nextId()));
			return Reply.ok();
		});
		// The themes, the one the shop uses marked "1".
		StandInServer.on(DECORATE + "decoratelist", request -> {
			JSONObject shop = shop(request);
			JSONArray decorates = new JSONArray();
			for (Object item : StandInServer.store.list("decorates")) {
				JSONObject decorate = (JSONObject) ((JSONObject) item).clone();
				decorate.put("isusing", decorate.getString("id").equals(shop.getString("decorateid")) ? "1" : "0");
				decorates.add(decorate);
			}
			JSONObject result = new JSONObject();
			result.put("decorates", decorates);
			JSONObject reply = Reply.ok();
			reply.put("result", result);
			return reply;
		});
		StandInServer.on(DECORATE + "usedecorate", request -> {
			JSONObject shop = shop(request);
			if (StandInServer.store.find("decorates", "id", request.param("decorateid")) == null) {
				return Reply.fail("没有这个主题");
			}
			shop.put("decorateid", request.param("decorateid"));
			return Reply.ok();
		});
		// The authorization made by the app (its picture as the multipart field "file"): the shop is authorized.
		StandInServer.on(CoreRoutes.API + "authorize.php?op=commit", request -> {
			JSONObject shop = shop(request);
			if (shop.getIntValue("authorize") != 1) {
				return Reply.fail("您没有相应权限");
			}
			if (empty(request.param("name")) || empty(request.param("weixinid")) || empty(request.param("authorizecode"))
					|| !hasFile(request)) {
				return Reply.fail("授权信息不完整");
			}
			String imageurl = CoreRoutes.picture(request, "authorize" + request.param("authorizecode"));
			JSONObject info = new JSONObject();
			info.put("imageurl", imageurl);
			info.put("code", request.param("authorizecode"));
			info.put("name", request.param("name"));
			info.put("weixinid", request.param("weixinid"));
			shop.put("authorize", 2);
			shop.put("authorizeinfo", info.toJSONString());
			JSONObject reply = Reply.ok();
			reply.put("imageurl", imageurl);
			return reply;
		});
	}

	private static JSONObject shopOf(JSONObject user) {
		return StandInServer.store.find("shops", "userid", user.getString("userid"));
	}

	/** The shop of the user the token names, or a refusal. */
	private static JSONObject shop(Request request) {
		JSONObject shop = shopOf(request.loggedIn());
		if (shop == null) {
			throw new StandInServer.Status(200, Reply.fail("店铺未开通").toJSONString());
		}
		return shop;
	}

	private static boolean hasFile(Request request) {
		return new String(request.body, StandardCharsets.ISO_8859_1).contains("name=\"file\"");
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
