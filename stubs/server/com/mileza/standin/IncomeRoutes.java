/*
 * Part of the backend stand-in (see StandInServer): income, withdrawal, bank and security cards, real-name check, details.
 * Store: "incomes" (one account per user: balance, frozen, total, withdrawal password, real name,
 * rewards still to give), "bankcards", "banks", "subbanks", "withdrawals", "trades" (income rows),
 * and what the requests add: "idimages" (uploaded ID photos) and "smscodes" (codes sent by SMS).
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class IncomeRoutes {

	static final String SHELVE = CoreRoutes.API + "shelvemanage.php?op=";
	static final String MYINCOME = CoreRoutes.API + "myincome.php?op=";
	static final String YUN = CoreRoutes.API + "yun.php?op=";
	static final double MIN_AMOUNT = 100;
	static final double MAX_AMOUNT = 50000;
	static final String SAFE_PAGE = "http://wap.shop.example/wap/tmpl/yun/safecard.html";

	static void register() {
		StandInServer.on(SHELVE + "myincome", request -> {
			JSONObject user = request.loggedIn();
			JSONObject income = income(user);
			double withdrawing = 0;
			double withdrawn = 0;
			for (JSONObject w : of("withdrawals", user)) {
				withdrawing += w.getIntValue("state") == 2 ? w.getDoubleValue("amount") : 0;
				withdrawn += w.getIntValue("state") != 4 ? w.getDoubleValue("amount") : 0;
			}
			boolean hasSafeCard = safeCard(user) != null;
			JSONObject reply = Reply.ok();
			reply.put("currentall", money(income.getDoubleValue("balance")));
			reply.put("currentwithdraw", money(withdrawing));
			reply.put("frozen", money(income.getDoubleValue("frozen")));
			reply.put("all", money(income.getDoubleValue("total")));
			reply.put("allwithdraw", money(withdrawn));
			reply.put("canwithdraw", income.getDoubleValue("balance") > 0);
			reply.put("isincomepwd", !income.getString("incomepwd").isEmpty());
			reply.put("openfinance", income.getBooleanValue("openfinance"));
			reply.put("withdrawMaxCount", 3);
			reply.put("leftbuttonshow", true);
			reply.put("leftbuttontbindsecuritycard", !hasSafeCard);
			reply.put("leftbuttontitle", hasSafeCard ? "我的安全卡" : "绑定安全卡");
			reply.put("yunaction", SAFE_PAGE);
			return reply;
		});
		StandInServer.on(SHELVE + "newmoneyinoutdetail", request -> details(request, true));
		StandInServer.on(SHELVE + "moneyinoutdetail", request -> details(request, false));

		StandInServer.on(YUN + "withdrawcashinfo", request -> {
			JSONObject user = request.loggedIn();
			JSONObject card = null;
			for (JSONObject c : of("bankcards", user)) {
				if (card == null || c.getBooleanValue("isdefault")) {
					card = c;
				}
			}
			boolean hasSafeCard = safeCard(user) != null;
			JSONObject reply = Reply.ok();
			reply.put("defaultcard", card == null ? "" : bankItem(card).toJSONString());
			reply.put("isbindsafecard", hasSafeCard);
			reply.put("isshowsafecard", !hasSafeCard);
			reply.put("text", "绑定安全卡，提现更安全");
			reply.put("minamount", money(MIN_AMOUNT));
			reply.put("maxamount", money(MAX_AMOUNT));
			return reply;
		});
		StandInServer.on(MYINCOME + "settingincomepwd", request -> {
			JSONObject income = income(request.loggedIn());
			String pwd = request.param("pwd");
			if (pwd == null || pwd.length() < 5) {
				return Reply.fail("密码格式不正确");
			}
			income.put("incomepwd", pwd);
			return Reply.ok();
		});
		StandInServer.on(MYINCOME + "applywithdraw", request -> {
			JSONObject user = request.loggedIn();
			JSONObject income = income(user);
			if (income.getString("incomepwd").isEmpty() || !income.getString("incomepwd").equals(request.param("incomepwd"))) {
				return Reply.fail("提现密码错误");
			}
			JSONObject card = card(user, request.param("cardid"));
			if (card == null) {
				return Reply.fail("请选择银行卡");
			}
			double amount;
			try {
				amount = Double.parseDouble(request.param("sumofmoney"));
			} catch (Exception e) {
				return Reply.fail("请填入合适的金额");
			}
			if (amount < MIN_AMOUNT || amount > MAX_AMOUNT) {
				return Reply.fail("提现金额须在" + money(MIN_AMOUNT) + "元至" + money(MAX_AMOUNT) + "元之间");
			}
			if (amount > income.getDoubleValue("balance")) {
				return Reply.fail("可提现余额不足");
			}
			// 单笔提现扣5元手续费，超过500元免手续费
			double fee = amount > 500 ? 0 : 5;
			income.put("balance", income.getDoubleValue("balance") - amount);
			JSONObject withdrawal = new JSONObject();
			withdrawal.put("tradingno", "TX" + StandInServer.store.nextId());
			withdrawal.put("userid", user.getString("userid"));
			withdrawal.put("amount", amount);
			withdrawal.put("counterfee", fee);
			withdrawal.put("bankname", card.getString("bankname"));
			withdrawal.put("cardno", "**** " + tail(card));
			withdrawal.put("time", now());
			withdrawal.put("state", 2);
			StandInServer.store.list("withdrawals").add(withdrawal);
			JSONObject reply = Reply.ok();
			reply.put("account", card.getString("bankname") + " " + withdrawal.getString("cardno"));
			reply.put("bankname", card.getString("bankname"));
			reply.put("tradingamount", money(amount));
			reply.put("arrivalamount", money(amount - fee));
			reply.put("counterfee", money(fee));
			reply.put("time", withdrawal.getString("time"));
			reply.put("tradeno", withdrawal.getString("tradingno"));
			return reply;
		});
		StandInServer.on(MYINCOME + "tradingdetail", request -> {
			JSONObject user = request.loggedIn();
			for (JSONObject w : of("withdrawals", user)) {
				if (w.getString("tradingno").equals(request.param("tradingno"))) {
					JSONObject reply = Reply.ok();
					reply.put("state", w.getIntValue("state"));
					reply.put("type", "提现");
					reply.put("applytime", w.getString("time"));
					reply.put("tradingamount", money(w.getDoubleValue("amount")));
					reply.put("counterfee", money(w.getDoubleValue("counterfee")));
					reply.put("arrivalamount", money(w.getDoubleValue("amount") - w.getDoubleValue("counterfee")));
					reply.put("cardname", w.getString("bankname"));
					reply.put("cardno", w.getString("cardno"));
					reply.put("failurecauses", w.getIntValue("state") == 4 ? "银行退回" : "");
					return reply;
				}
			}
			return Reply.fail("没有这笔交易");
		});

		// 银行卡：列表、设默认、删除、可选的银行、上传身份证照片、添加
		StandInServer.on(YUN + "bankcards", request -> {
			JSONArray cards = new JSONArray();
			for (JSONObject card : of("bankcards", request.loggedIn())) {
				cards.add(bankItem(card));
			}
			JSONObject reply = Reply.ok();
			reply.put("cards", cards);
			return reply;
		});
		StandInServer.on(MYINCOME + "setdefaultcard", request -> {
			JSONObject user = request.loggedIn();
			JSONObject chosen = card(user, request.param("cardid"));
			if (chosen == null) {
				return Reply.fail("银行卡不存在");
			}
			for (JSONObject card : of("bankcards", user)) {
				card.put("isdefault", card == chosen);
			}
			return Reply.ok();
		});
		StandInServer.on(MYINCOME + "deletecard", request -> {
			JSONObject card = card(request.loggedIn(), request.param("cardid"));
			if (card == null) {
				return Reply.fail("银行卡不存在");
			}
			StandInServer.store.list("bankcards").remove(card);
			return Reply.ok();
		});
		StandInServer.on(MYINCOME + "banklist", request -> {
			request.loggedIn();
			JSONArray banks = new JSONArray();
			for (Object item : StandInServer.store.list("banks")) {
				JSONObject bank = (JSONObject) item;
				if (!"1".equals(request.param("issafe")) || bank.getBooleanValue("safe")) {
					JSONObject b = new JSONObject();
					b.put("bankname", bank.getString("bankname"));
					b.put("bankicon", bank.getString("bankicon"));
					banks.add(b);
				}
			}
			JSONObject reply = Reply.ok();
			reply.put("banks", banks);
			return reply;
		});
		// multipart/form-data，文件在"file"字段
		StandInServer.on(MYINCOME + "uploadidentityimage", request -> {
			JSONObject user = request.loggedIn();
			String body = new String(request.body, "ISO-8859-1");
			int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"file\"")) + 4;
			int size = body.lastIndexOf("\r\n--") - start;
			if (!body.contains("name=\"file\"") || size <= 0) {
				return Reply.fail("图片上传失败");
			}
			JSONObject image = new JSONObject();
			image.put("imageid", String.valueOf(StandInServer.store.nextId()));
			image.put("userid", user.getString("userid"));
			image.put("size", size);
			StandInServer.store.list("idimages").add(image);
			JSONObject reply = Reply.ok();
			reply.put("imageid", image.getString("imageid"));
			reply.put("image", CoreRoutes.picture(request, "id" + image.getString("imageid")));
			return reply;
		});
		StandInServer.on(MYINCOME + "uploadbankcard", request -> {
			JSONObject user = request.loggedIn();
			String failure = missing(request, "cardid", "mastername", "bankname", "area", "branchbank");
			if (failure != null) {
				return Reply.fail(failure);
			}
			if (imageIds(request.param("images")).size() != 2) {
				return Reply.fail("请上传身份证正反面照片");
			}
			if (cardByNumber(user, request.param("cardid")) != null) {
				return Reply.fail("该银行卡已添加");
			}
			JSONObject card = newCard(user, request.param("cardid"), request);
			card.put("branchbank", "");
			card.put("branchname", request.param("branchbank"));
			card.put("safe", false);
			return Reply.ok();
		});

		// 安全卡：已绑定的卡、支行、短信验证码、提交、激活、红包
		StandInServer.on(YUN + "normalbanks", request -> {
			JSONObject user = request.loggedIn();
			JSONObject income = income(user);
			JSONArray cards = new JSONArray();
			for (JSONObject card : of("bankcards", user)) {
				JSONObject c = new JSONObject();
				c.put("cardinfo", card.getString("cardno"));
				c.put("cardname", card.getString("bankname"));
				c.put("cardprovince", card.getString("area"));
				c.put("cardbanchname", card.getString("branchname"));
				c.put("sbno", card.getString("branchbank"));
				c.put("username", card.getString("mastername"));
				JSONArray urls = new JSONArray();
				for (String id : imageIds(card.getString("images"))) {
					urls.add(imageUrl(id));
				}
				c.put("cardimg", urls.toJSONString());
				c.put("cardimgid", card.getString("images"));
				cards.add(c);
			}
			JSONObject reply = Reply.ok();
			reply.put("ischeckphoto", income.getBooleanValue("ischeckphoto"));
			reply.put("realname", income.getString("realname"));
			reply.put("realid", income.getString("realid"));
			reply.put("cards", cards);
			return reply;
		});
		StandInServer.on(YUN + "subbank", request -> {
			request.loggedIn();
			JSONArray branches = new JSONArray();
			for (Object item : StandInServer.store.list("subbanks")) {
				JSONObject sub = (JSONObject) item;
				if (sub.getString("bankname").equals(request.param("bankname"))
						&& sub.getString("area").equals(request.param("area"))) {
					JSONObject b = new JSONObject();
					b.put("sbno", sub.getString("sbno"));
					b.put("sbname", sub.getString("sbname"));
					branches.add(b);
				}
			}
			return branches;
		});
		StandInServer.on(YUN + "safebanksmscode", request -> {
			JSONObject user = request.loggedIn();
			String failure = missing(request, "cardno", "mastername", "bankname", "area", "branchbank", "masterno", "reservephone");
			if (failure != null) {
				return Reply.fail(failure);
			}
			JSONObject card = cardByNumber(user, request.param("cardno"));
			if (card != null && card.getBooleanValue("safe")) {
				if (card.getBooleanValue("activated")) {
					return Reply.fail("该卡已是您的安全卡");
				}
				JSONObject reply = Reply.ok();
				reply.put("isactivation", "该卡已绑定为安全卡但尚未激活，是否立即激活？");
				return reply;
			}
			return sendCode(user, request.param("reservephone"));
		});
		StandInServer.on(YUN + "uploadsafebankcard", request -> {
			JSONObject user = request.loggedIn();
			String failure = missing(request, "cardno", "mastername", "bankname", "area", "branchbank", "masterno", "reservephone");
			if (failure != null) {
				return Reply.fail(failure);
			}
			if (income(user).getBooleanValue("ischeckphoto") && imageIds(request.param("images")).size() != 2) {
				return Reply.fail("请上传身份证正反面照片");
			}
			if (!codeMatches(user, request.param("ref"), request.param("smscode"), request.param("reservephone"))) {
				return Reply.fail("短信验证码错误");
			}
			JSONObject card = cardByNumber(user, request.param("cardno"));
			if (card == null) {
				card = newCard(user, request.param("cardno"), request);
			}
			card.put("branchname", request.param("branchbankname"));
			card.put("masterno", request.param("masterno"));
			card.put("reservephone", request.param("reservephone"));
			card.put("safe", true);
			card.put("activated", true);
			JSONObject reply = Reply.ok();
			reply.put("isreward", reward(user, "safereward", "安全卡"));
			return reply;
		});
		StandInServer.on(YUN + "activationsafecard", request -> {
			JSONObject user = request.loggedIn();
			JSONObject card = cardByNumber(user, request.param("cardno"));
			if (card == null || !card.getBooleanValue("safe")) {
				return Reply.fail("没有待激活的安全卡");
			}
			card.put("activated", true);
			card.put("reservephone", request.param("reservephone"));
			JSONObject reply = Reply.ok();
			reply.put("giftmoney", reward(user, "safereward", "安全卡"));
			reply.put("message", "安全卡已激活");
			return reply;
		});
		StandInServer.on(YUN + "securitycardresultinfo", request -> redPacket(request.loggedIn(), "安全卡"));

		// 实名认证
		StandInServer.on(YUN + "realnameinfo", request -> {
			JSONObject user = request.loggedIn();
			JSONObject income = income(user);
			JSONObject reply = Reply.ok();
			reply.put("words", JSON.parseArray("[{\"key\":\"真实姓名\",\"value\":\"（须与银行卡开户名一致）\"},"
					+ "{\"key\":\"身份证号\",\"value\":\"（15或18位）\"},"
					+ "{\"key\":\"实名认证后才能提现，\",\"value\":\"信息仅用于核实身份\"}]"));
			reply.put("username", income.getString("realname"));
			reply.put("userid", income.getString("realid"));
			reply.put("isshowfinanceandfinancewhat", income.getBooleanValue("financeoffer"));
			reply.put("isopenfinance", income.getBooleanValue("openfinance"));
			reply.put("financemessage", "同意开通鲜金融");
			reply.put("financewhatplaceholder", "什么是鲜金融？");
			reply.put("financewhatmessage", "鲜金融为店主提供收入理财与提现服务。");
			reply.put("usermobile", user.getString("bindphone"));
			return reply;
		});
		StandInServer.on(YUN + "requestsms", request -> {
			JSONObject user = request.loggedIn();
			String failure = missing(request, "username", "userid", "usermobile");
			return failure != null ? Reply.fail(failure) : sendCode(user, request.param("usermobile"));
		});
		StandInServer.on(YUN + "commituserinfo", request -> {
			JSONObject user = request.loggedIn();
			String failure = missing(request, "username", "userid");
			if (failure != null) {
				return Reply.fail(failure);
			}
			int idLength = request.param("userid").length();
			if (idLength != 15 && idLength != 18) {
				return Reply.fail("身份证号码格式不正确");
			}
			boolean finance = "1".equals(request.param("isselectfinance"));
			if (finance && !codeMatches(user, request.param("ref"), request.param("smscode"), request.param("usermobile"))) {
				return Reply.fail("短信验证码错误");
			}
			JSONObject income = income(user);
			income.put("realname", request.param("username"));
			income.put("realid", request.param("userid"));
			income.put("openfinance", finance);
			JSONObject reply = Reply.ok();
			reply.put("isreward", reward(user, "realnamereward", "实名认证"));
			reply.put("message", "实名认证成功");
			return reply;
		});
		StandInServer.on(YUN + "identityresultinfo", request -> redPacket(request.loggedIn(), "实名认证"));
	}

	/**
	 * For tests, whose sandbox loads its own fastjson: the items of a store collection as plain
	 * maps (changes to them change the store), and adding an item.
	 */
	public static List<Map<String, Object>> items(String list) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Object item : StandInServer.store.list(list)) {
			items.add((JSONObject) item);
		}
		return items;
	}

	public static void add(String list, Map<String, Object> item) {
		StandInServer.store.list(list).add(new JSONObject(item));
	}

	/** 收支明细：收入（trades）与提现（withdrawals，typeid即提现状态2/3/4），按时间倒序分页 */
	private static Object details(Request request, boolean withTypeIds) {
		JSONObject user = request.loggedIn();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject trade : of("trades", user)) {
			rows.add(row(trade.getIntValue("typeid"), trade.getString("time"), money(trade.getDoubleValue("money")),
					trade.getString("orderid"), trade.getString("ordersn"), ""));
		}
		for (JSONObject w : of("withdrawals", user)) {
			rows.add(row(w.getIntValue("state"), w.getString("time"), "-" + money(w.getDoubleValue("amount")), "", "",
					w.getString("tradingno")));
		}
		// type: 0全部；2收入；3提现
		String type = request.param("type");
		rows.removeIf(r -> "2".equals(type) && r.getIntValue("typeid") >= 2 && r.getIntValue("typeid") <= 4
				|| "3".equals(type) && (r.getIntValue("typeid") < 2 || r.getIntValue("typeid") > 4));
		rows.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		int size = Integer.parseInt(request.param("pagesize"));
		int from = Math.min(rows.size(), Integer.parseInt(request.param("pageindx")) * size);
		int to = Math.min(rows.size(), from + size);
		JSONObject reply = Reply.ok();
		reply.put("data", new JSONArray(new ArrayList<Object>(rows.subList(from, to))));
		reply.put("hasmore", to < rows.size());
		reply.put("ishs", false);
		if (withTypeIds) {
			reply.put("types", JSON.parseArray("[{\"key\":\"收入\",\"id\":\"2\"},{\"key\":\"提现\",\"id\":\"3\"}]"));
			reply.put("typeidcontent", JSON.parseArray("[{\"key\":\"订单佣金\"},"
					+ "{\"key\":\"提现\",\"value\":\"处理中\",\"color\":\"#FF9800\"},"
					+ "{\"key\":\"提现\",\"value\":\"已到账\",\"color\":\"#4CAF50\"},"
					+ "{\"key\":\"提现\",\"value\":\"提现失败\",\"color\":\"#E53935\"},"
					+ "{\"key\":\"红包奖励\"}]"));
		} else {
			reply.put("types", JSON.parseArray("[\"收入\",\"提现\"]"));
		}
		return reply;
	}

	private static JSONObject row(int typeid, String time, String money, String orderid, String ordersn, String tradingno) {
		JSONObject row = new JSONObject();
		row.put("typeid", typeid);
		row.put("time", time);
		row.put("yearmonth", time.substring(0, 4) + time.substring(5, 7));
		row.put("date", time.substring(5, 16));
		row.put("money", money);
		row.put("orderid", orderid == null ? "" : orderid);
		row.put("ordersn", ordersn == null ? "" : ordersn);
		row.put("tradingno", tradingno);
		return row;
	}

	/** 用户的收入账户，没有时开一个空的 */
	static JSONObject income(JSONObject user) {
		JSONObject income = StandInServer.store.find("incomes", "userid", user.getString("userid"));
		if (income == null) {
			income = JSON.parseObject("{\"balance\":0,\"frozen\":0,\"total\":0,\"incomepwd\":\"\",\"realname\":\"\","
					+ "\"realid\":\"\",\"ischeckphoto\":true}");
			income.put("userid", user.getString("userid"));
			StandInServer.store.list("incomes").add(income);
		}
		return income;
	}

	/** 一个集合中属于该用户的项 */
	static List<JSONObject> of(String list, JSONObject user) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object item : StandInServer.store.list(list)) {
			if (user.getString("userid").equals(((JSONObject) item).getString("userid"))) {
				items.add((JSONObject) item);
			}
		}
		return items;
	}

	private static JSONObject card(JSONObject user, String cardid) {
		for (JSONObject card : of("bankcards", user)) {
			if (card.getString("cardid").equals(cardid)) {
				return card;
			}
		}
		return null;
	}

	private static JSONObject cardByNumber(JSONObject user, String cardno) {
		for (JSONObject card : of("bankcards", user)) {
			if (card.getString("cardno").equals(cardno)) {
				return card;
			}
		}
		return null;
	}

	private static JSONObject safeCard(JSONObject user) {
		for (JSONObject card : of("bankcards", user)) {
			if (card.getBooleanValue("safe")) {
				return card;
			}
		}
		return null;
	}

	private static JSONObject newCard(JSONObject user, String cardno, Request request) {
		JSONObject card = new JSONObject();
		card.put("cardid", String.valueOf(StandInServer.store.nextId()));
		card.put("userid", user.getString("userid"));
		card.put("cardno", cardno);
		card.put("bankname", request.param("bankname"));
		card.put("area", request.param("area"));
		card.put("branchbank", request.param("branchbank"));
		card.put("mastername", request.param("mastername"));
		card.put("images", request.param("images") == null ? "[]" : request.param("images"));
		card.put("activated", true);
		card.put("isdefault", of("bankcards", user).isEmpty());
		StandInServer.store.list("bankcards").add(card);
		return card;
	}

	/** 列表里的一张卡（BankItem） */
	private static JSONObject bankItem(JSONObject card) {
		JSONObject item = new JSONObject();
		item.put("cardid", card.getString("cardid"));
		item.put("cardname", card.getString("bankname"));
		item.put("cardinfo", "**** **** **** " + tail(card));
		item.put("cardicon", bankIcon(card.getString("bankname")));
		item.put("cardtype", card.getBooleanValue("safe") ? "1" : "0");
		item.put("cardtypename", card.getBooleanValue("safe") ? "安全卡" : "");
		item.put("isdefault", card.getBooleanValue("isdefault"));
		return item;
	}

	private static String bankIcon(String bankname) {
		JSONObject bank = StandInServer.store.find("banks", "bankname", bankname);
		return bank == null ? "" : bank.getString("bankicon");
	}

	private static String tail(JSONObject card) {
		String no = card.getString("cardno");
		return no.substring(Math.max(0, no.length() - 4));
	}

	private static List<String> imageIds(String images) {
		List<String> ids = new ArrayList<String>();
		if (images != null && images.startsWith("[")) {
			for (String id : images.substring(1, images.length() - 1).split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	private static String imageUrl(String imageid) {
		return "http://img.shop.example/img/id" + imageid + ".png";
	}

	/** 发送短信验证码：记在"smscodes"中（ref、code、手机号），回复ref */
	private static JSONObject sendCode(JSONObject user, String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return Reply.fail("手机号码格式不正确");
		}
		JSONObject sms = new JSONObject();
		sms.put("ref", StandInServer.store.nextId());
		sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
		sms.put("userid", user.getString("userid"));
		sms.put("mobile", mobile);
		StandInServer.store.list("smscodes").add(sms);
		JSONObject reply = Reply.ok();
		reply.put("ref", sms.getLongValue("ref"));
		reply.put("message", "验证码已发送至" + mobile);
		return reply;
	}

	private static boolean codeMatches(JSONObject user, String ref, String code, String mobile) {
		for (JSONObject sms : of("smscodes", user)) {
			if (sms.getString("ref").equals(ref) && sms.getString("code").equals(code)
					&& sms.getString("mobile").equals(mobile)) {
				return true;
			}
		}
		return false;
	}

	/** 账户里还有这项奖励时发放：存入余额，记一笔红包收入（typeid 5） */
	private static boolean reward(JSONObject user, String field, String kind) {
		JSONObject income = income(user);
		double amount = income.getDoubleValue(field);
		if (amount <= 0) {
			return false;
		}
		income.put(field, 0);
		income.put("balance", income.getDoubleValue("balance") + amount);
		income.put("total", income.getDoubleValue("total") + amount);
		JSONObject trade = new JSONObject();
		trade.put("userid", user.getString("userid"));
		trade.put("typeid", 5);
		trade.put("time", now());
		trade.put("money", amount);
		trade.put("kind", kind);
		StandInServer.store.list("trades").add(trade);
		return true;
	}

	/** 最近一次这类奖励的红包弹窗内容 */
	private static JSONObject redPacket(JSONObject user, String kind) {
		JSONObject last = null;
		for (JSONObject trade : of("trades", user)) {
			if (kind.equals(trade.getString("kind"))) {
				last = trade;
			}
		}
		if (last == null) {
			return Reply.fail("暂无红包");
		}
		String amount = money(last.getDoubleValue("money")) + "元";
		JSONObject reply = Reply.ok();
		reply.put("title", kind + "红包");
		reply.put("text", "恭喜获得" + amount + "现金红包");
		reply.put("boldtext", amount);
		reply.put("textcolor", "#FFFFFF");
		reply.put("actions", "[{\"key\":\"\",\"value\":\"我知道了\"},"
				+ "{\"key\":\"已存入\",\"value\":\"我的收入\",\"color\":\"#FFEB3B\",\"action\":\"viewgoto||MyIncomeActivity\"}]");
		return reply;
	}

	private static String missing(Request request, String... names) {
		for (String name : names) {
			if (request.param(name) == null || request.param(name).trim().isEmpty()) {
				return "请填写完整信息";
			}
		}
		return null;
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
