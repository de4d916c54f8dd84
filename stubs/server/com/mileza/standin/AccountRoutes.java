/*
 * Part of the backend stand-in (see StandInServer): log in, register, my page, my info, favourites, feedback, version.
 * Also WeChat's sign-in API (api.weixin.qq.com/sns/...): its accounts are the seed's "wxaccounts",
 * each with the code WeChat's answer carries for it.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class AccountRoutes {

	static void register() {
		Store store = StandInServer.store;
		StandInServer.on(CoreRoutes.API + "nodejs.php?op=login", request -> {
			JSONObject user = store.find("users", "phone", request.param("username"));
			if (user == null || user.getString("phone").isEmpty()) {
				return Reply.fail("用户不存在");
			}
			if (!user.getString("password").equals(request.param("pwd"))) {
				return Reply.fail("密码错误");
			}
			return loginReply(user);
		});
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=myinfo", request -> {
			JSONObject user = request.loggedIn();
			String userid = user.getString("userid");
			JSONObject reply = Reply.ok();
			reply.put("loginname", user.getString("phone"));
			reply.put("nickname", user.getString("nickname"));
			reply.put("headimage", user.getString("headimage"));
			reply.put("mobile", user.getString("bindphone"));
			reply.put("haspassword", !user.getString("password").isEmpty());
			reply.put("vouchercount", count("vouchers", userid, "state", "未使用"));
			reply.put("paycount", count("orders", userid, "state", "0"));
			reply.put("items", store.list("myinfoitems").toJSONString());
			return reply;
		});
		// key 0: nickname; key 2: password, the old one given as oldvalue.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=setinfo", request -> {
			JSONObject user = request.loggedIn();
			String value = request.param("value");
			if (value == null || value.isEmpty()) {
				return Reply.fail("内容不能为空");
			}
			if ("0".equals(request.param("key"))) {
				user.put("nickname", value);
			} else if ("2".equals(request.param("key"))) {
				if (!user.getString("password").equals(request.param("oldvalue"))) {
					return Reply.fail("原密码错误");
				}
				user.put("password", value);
			} else {
				return Reply.fail("不能修改这一项");
			}
			return Reply.ok();
		});
		// Sends the code for binding a phone once the login password is right (setpsd 0), or
		// when the user has none yet and sets one (setpsd 1).
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=rebindmobilesendsmscheckpwd", request -> {
			JSONObject user = request.loggedIn();
			if ("0".equals(request.param("setpsd")) && !user.getString("password").equals(request.param("psd"))) {
				return Reply.fail("登录密码错误");
			}
			JSONObject other = store.find("users", "phone", request.param("mobile"));
			if (other != null && other != user) {
				return Reply.fail("该手机号已被绑定");
			}
			sendSms(request.param("mobile"));
			return Reply.ok();
		});
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=checkpsd", request -> {
			JSONObject user = request.loggedIn();
			String mobile = request.param("mobile");
			if ("0".equals(request.param("setpsd")) && !user.getString("password").equals(request.param("psd"))) {
				return Reply.fail("登录密码错误");
			}
			if (!checkSms(mobile, request.param("code"))) {
				return Reply.fail("验证码错误");
			}
			user.put("phone", mobile);
			user.put("bindphone", mobile);
			if ("1".equals(request.param("setpsd"))) {
				user.put("password", request.param("psd"));
			}
			return Reply.ok();
		});
		// The new head photo, sent as a multipart file; its address is kept as the user's head.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=uploadheadimage", request -> {
			JSONObject user = request.loggedIn();
			String body = new String(request.body, StandardCharsets.ISO_8859_1);
			if (!request.headers.getOrDefault("content-type", "").startsWith("multipart/form-data")
					|| !body.contains("name=\"file\"")) {
				return Reply.fail("没有收到图片");
			}
			String head = CoreRoutes.picture(request, "head" + user.getString("userid") + "-" + store.nextId());
			user.put("headimage", head);
			JSONObject reply = Reply.ok();
			reply.put("headimage", head);
			return reply;
		});
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=feedback", request -> {
			String text = request.param("saysomething");
			if (text == null || text.trim().isEmpty()) {
				return Reply.fail("反馈内容不能为空");
			}
			JSONObject user = request.user();
			JSONObject feedback = new JSONObject();
			feedback.put("userid", user == null ? "" : user.getString("userid"));
			feedback.put("text", text);
			feedback.put("whoami", request.param("whoami"));
			store.list("feedback").add(feedback);
			return Reply.ok();
		});

		// The mobile site's registration: an SMS code for a new phone, then the account.
		StandInServer.on("/mobile/index.php?act=login&op=send_register_sms", request -> {
			String mobile = request.param("mobile");
			if (mobile == null || mobile.length() != 11) {
				return site("error", "手机号格式不正确");
			}
			if (store.find("users", "phone", mobile) != null) {
				return site("error", "该手机号已注册");
			}
			return site("code", sendSms(mobile));
		});
		// The password and the SMS code are taken from the posted form only.
		StandInServer.on("/mobile/index.php?act=login&op=register", request -> {
			String mobile = request.param("mobile");
			String password = request.form("password");
			if (store.find("users", "phone", mobile) != null) {
				return site("error", "该手机号已注册");
			}
			if (!checkSms(mobile, request.form("smscode"))) {
				return site("error", "短信验证码错误");
			}
			if (password == null || !password.equals(request.form("password_confirm"))) {
				return site("error", "两次输入的密码不一致");
			}
			JSONObject user = newUser(mobile, mobile);
			user.put("password", password);
			JSONObject datas = new JSONObject();
			datas.put("username", mobile);
			datas.put("userid", user.getString("userid"));
			JSONObject reply = new JSONObject();
			reply.put("code", 200);
			reply.put("datas", datas);
			return reply;
		});

		// Sign-in with WeChat: is the open id bound to an account?
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=loginbywxopenId", request -> {
			JSONObject user = store.find("users", "openid", request.param("openid"));
			if (user == null) {
				JSONObject reply = Reply.ok();
				reply.put("hasbinding", false);
				return reply;
			}
			JSONObject reply = loginReply(user);
			reply.put("hasbinding", true);
			return reply;
		});
		// A new account for the WeChat user.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=quickloginbywx", request -> {
			String openid = request.param("openid");
			if (openid == null || openid.isEmpty()) {
				return Reply.fail("微信授权信息有误");
			}
			JSONObject user = store.find("users", "openid", openid);
			if (user == null) {
				user = newUser("", request.param("nickname"));
				user.put("headimage", request.param("iconurl"));
				user.put("openid", openid);
				user.put("unionid", request.param("unionid"));
			}
			return loginReply(user);
		});
		// Binds the WeChat user to an account known by its phone and password.
		StandInServer.on(CoreRoutes.API + "messagebox.php?op=bindloginbywx", request -> {
			JSONObject user = store.find("users", "phone", request.param("usercode"));
			if (user == null || user.getString("phone").isEmpty()) {
				return Reply.fail("用户不存在");
			}
			if (!user.getString("password").equals(request.param("password"))) {
				return Reply.fail("密码错误");
			}
			user.put("openid", request.param("openid"));
			user.put("unionid", request.param("unionid"));
			return loginReply(user);
		});

		// Favourite goods and shops.
		StandInServer.on("/myfavgoods/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			JSONArray list = new JSONArray();
			if (user == null) {
				return list;
			}
			for (Object item : store.list("favgoods")) {
				JSONObject fav = (JSONObject) item;
				if (user.getString("userid").equals(fav.getString("userid"))) {
					JSONObject goods = store.find("goods", "goodsid", fav.getString("goodsid"));
					JSONObject row = new JSONObject();
					row.put("goodsid", goods.getLong("goodsid"));
					row.put("shopid", fav.getIntValue("shopid"));
					row.put("goodsname", goods.getString("name"));
					row.put("goodsimg", goods.getString("image"));
					row.put("goodsprice", goods.getFloat("price"));
					row.put("favtimes", count("favgoods", null, "goodsid", goods.getString("goodsid")));
					list.add(row);
				}
			}
			return list;
		});
		StandInServer.on("/myfavshop/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			JSONArray list = new JSONArray();
			if (user == null) {
				return list;
			}
			for (Object item : store.list("favshops")) {
				JSONObject fav = (JSONObject) item;
				if (user.getString("userid").equals(fav.getString("userid"))) {
					JSONObject shop = store.find("shops", "shopid", fav.getString("shopid"));
					JSONArray goods = new JSONArray();
					for (Object entry : store.list("shopgoods")) {
						if (shop.getString("shopid").equals(((JSONObject) entry).getString("shopid"))) {
							JSONObject one = store.find("goods", "goodsid", ((JSONObject) entry).getString("goodsid"));
							JSONObject thumb = new JSONObject();
							thumb.put("goodsid", one.getLong("goodsid"));
							thumb.put("goodsname", one.getString("name"));
							thumb.put("goodsimg", one.getString("image"));
							thumb.put("shopid", shop.getString("shopid"));
							goods.add(thumb);
						}
					}
					JSONObject row = new JSONObject();
					row.put("shopid", shop.getIntValue("shopid"));
					row.put("shopname", shop.getString("name"));
					row.put("shopimg", shop.getString("logo"));
					row.put("goodscount", goods.size());
					row.put("goods", goods.toJSONString());
					list.add(row);
				}
			}
			return list;
		});
		StandInServer.on("/removefavshops/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			if (user == null) {
				return Reply.fail("请先登录");
			}
			boolean removed = store.list("favshops").removeIf(item -> user.getString("userid").equals(((JSONObject) item).getString("userid"))
					&& ((JSONObject) item).getString("shopid").equals(request.arg(1)));
			return removed ? Reply.ok() : Reply.fail("没有收藏这个店铺");
		});

		// The update package of the stand-in's version ("appversion"): bytes of its size.
		StandInServer.on("/download/", request -> {
			JSONObject version = store.root().getJSONObject("appversion");
			if (!version.getString("url").endsWith("/" + request.arg(0))) {
				throw new StandInServer.Status(404, "no package " + request.arg(0));
			}
			byte[] apk = new byte[version.getIntValue("size")];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			return apk;
		});

		// WeChat's sign-in API (over HTTPS): the code gives the account's access token, the token
		// gives its user info. Answered as bytes, without a charset, as WeChat answers.
		StandInServer.on("/sns/oauth2/", request -> {
			JSONObject account = null;
			if ("access_token".equals(request.arg(0))) {
				account = store.find("wxaccounts", "code", request.param("code"));
			} else if ("refresh_token".equals(request.arg(0))) {
				account = store.find("wxaccounts", "openid", tokenOwner(request.param("refresh_token")));
			}
			if (account == null) {
				return weixin(weixinError(40029, "invalid code"));
			}
			JSONObject reply = new JSONObject();
			reply.put("access_token", "wxtoken-" + account.getString("openid"));
			// Given as the string "7200"; WeChat's answer has expires_in as a number.
			reply.put("expires_in", "7200");
			reply.put("refresh_token", "wxrefresh-" + account.getString("openid"));
			reply.put("openid", account.getString("openid"));
			reply.put("scope", "snsapi_userinfo");
			return weixin(reply);
		});
		// Any path under /sns/ other than auth is answered as user info here, and that answer
		// lacks WeChat's privilege list.
		StandInServer.on("/sns/", request -> {
			JSONObject account = store.find("wxaccounts", "openid", tokenOwner(request.param("access_token")));
			if (account == null || !account.getString("openid").equals(request.param("openid"))) {
				return weixin(weixinError(40001, "invalid credential, access_token is invalid"));
			}
			if ("auth".equals(request.arg(0))) {
				return weixin(weixinError(0, "ok"));
			}
			JSONObject reply = new JSONObject();
			for (String field : new String[] { "openid", "nickname", "sex", "province", "city", "country", "headimgurl", "unionid" }) {
				reply.put(field, account.get(field));
			}
			return weixin(reply);
		});
	}

	/** The reply of a login: the user's token and id. */
	private static JSONObject loginReply(JSONObject user) {
		JSONObject reply = Reply.ok();
		reply.put("token", user.getString("token"));
		reply.put("userid", user.getString("userid"));
		return reply;
	}

	private static JSONObject newUser(String phone, String nickname) {
		Store store = StandInServer.store;
		String userid = String.valueOf(store.nextId());
		JSONObject user = new JSONObject();
		user.put("userid", userid);
		user.put("phone", phone);
		user.put("password", "");
		user.put("token", "token-" + userid);
		user.put("nickname", nickname);
		user.put("headimage", "");
		user.put("bindphone", phone);
		store.list("users").add(user);
		return user;
	}

	/** The user's items of a collection whose field has the value (all users' when userid is null). */
	private static int count(String list, String userid, String field, String value) {
		int count = 0;
		for (Object item : StandInServer.store.list(list)) {
			JSONObject object = (JSONObject) item;
			if ((userid == null || userid.equals(object.getString("userid"))) && value.equals(object.getString(field))) {
				count++;
			}
		}
		return count;
	}

	/** Keeps a new code as the one sent to the phone by SMS ("smscodes"), and gives it. */
	private static String sendSms(String mobile) {
		Store store = StandInServer.store;
		store.list("smscodes").removeIf(item -> mobile.equals(((JSONObject) item).getString("mobile")));
		String code = String.valueOf(100000 + store.nextId() % 900000);
		JSONObject sms = new JSONObject();
		sms.put("mobile", mobile);
		sms.put("code", code);
		store.list("smscodes").add(sms);
		return code;
	}

	private static boolean checkSms(String mobile, String code) {
		JSONObject sms = StandInServer.store.find("smscodes", "mobile", mobile);
		return sms != null && sms.getString("code").equals(code);
	}

	/** The mobile site's reply shape: {"code": 200 or 400, "datas": {name: value}}. */
	private static JSONObject site(String name, String value) {
		JSONObject datas = new JSONObject();
		datas.put(name, value);
		JSONObject reply = new JSONObject();
		reply.put("code", "error".equals(name) ? 400 : 200);
		reply.put("datas", datas);
		return reply;
	}

	/** The open id a WeChat access or refresh token was made for. */
	private static String tokenOwner(String token) {
		return token == null ? null : token.substring(token.indexOf('-') + 1);
	}

	private static JSONObject weixinError(int code, String message) {
		JSONObject reply = new JSONObject();
		reply.put("errcode", code);
		reply.put("errmsg", message);
		return reply;
	}

	private static byte[] weixin(JSONObject reply) {
		return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
	}
}
