/*
 * Part of the backend stand-in (see StandInServer): shelf, shop orders, sales, customers, invitations and commissions.
 * A shop's goods are the "shopgoods" entries of its shopid (onsale 1: on the shelf, else in the
 * warehouse; top > 0: set on top, the latest first; image: the shop's own main image), its orders
 * the "shoporders" with its shopid, its invite codes "invitecodes" and the shops opened with them
 * "invitedshops".
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShelfRoutes {

	static final String SHELVE = CoreRoutes.API + "shelvemanage.php?op=";
	/** The shelf's filters: all goods, on the shelf, in the warehouse. */
	static final String[] GOODS_TYPES = { "全部商品", "出售中", "仓库中" };
	static final int SHELF_PAGE = 10;

	static void register() {
		StandInServer.on(SHELVE + "myshopitems", request -> {
			JSONObject shop = shop(request);
			List<JSONObject> items = shelf(shop, request);
			int begin = Integer.parseInt(request.param("beginindex"));
			int end = Math.min(items.size(), begin + SHELF_PAGE);
			JSONArray goods = new JSONArray();
			for (JSONObject item : items.subList(Math.min(begin, end), end)) {
				JSONObject row = row(shop, item);
				row.put("optype", item.getIntValue("onsale") == 1 ? "0" : "1");
				row.put("word", item.getString("recomtext"));
				row.put("istop", item.getLongValue("top") > 0);
				goods.add(row);
			}
			int onSale = 0;
			for (JSONObject item : shopGoods(shop)) {
				onSale += item.getIntValue("onsale") == 1 ? 1 : 0;
			}
			JSONObject info = new JSONObject();
			info.put("hasmore", end < items.size());
			info.put("goodscount", onSale);
			info.put("shelvescount", 1);
			info.put("goodstypes", JSONArray.toJSONString(GOODS_TYPES));
			JSONObject reply = Reply.ok();
			reply.put("datainfo", info);
			reply.put("goods", goods);
			return reply;
		});
		StandInServer.on(SHELVE + "editmyshopitems", request -> {
			JSONObject shop = shop(request);
			JSONArray goods = new JSONArray();
			for (JSONObject item : shelf(shop, request)) {
				JSONObject row = row(shop, item);
				row.put("optype", item.getIntValue("onsale") == 1 ? 0 : 1);
				goods.add(row);
			}
			JSONObject reply = Reply.ok();
			reply.put("goods", goods);
			return reply;
		});
		StandInServer.on(SHELVE + "shopgoodsstate", request -> {
			List<JSONObject> items = chosen(shop(request), request.param("goodsids"));
			for (JSONObject item : items) {
				item.put("onsale", "0".equals(request.param("optype")) ? 1 : 0);
			}
			return items.isEmpty() ? Reply.fail("商品不在店铺中") : Reply.ok();
		});
		StandInServer.on(SHELVE + "removegoodfrommyshop", request -> {
			List<JSONObject> items = chosen(shop(request), request.param("goodsids"));
			StandInServer.store.list("shopgoods").removeAll(items);
			return items.isEmpty() ? Reply.fail("商品不在店铺中") : Reply.ok();
		});
		StandInServer.on(SHELVE + "setgoodstop", request -> {
			JSONObject item = one(shop(request), request.param("goodsid"));
			if (item.getIntValue("onsale") != 1) {
				return Reply.fail("请先上架再置顶");
			}
			item.put("top", StandInServer.store.nextId());
			return Reply.ok();
		});
		StandInServer.on(SHELVE + "editmyshoprecomtext", request -> {
			JSONObject item = one(shop(request), request.param("goodsid"));
			// The app encodes the text itself before it goes into the URL, so it is decoded once more.
			String word = URLDecoder.decode(request.param("word") == null ? "" : request.param("word"), "UTF-8").trim();
			if (word.isEmpty()) {
				return Reply.fail("请输入推荐理由");
			}
			item.put("recomtext", word);
			return Reply.ok();
		});
		StandInServer.on(SHELVE + "uploadshopgoodsimage", request -> {
			JSONObject item = one(shop(request), request.param("goodsid"));
			if (!new String(request.body, "ISO-8859-1").contains("filename=\"")) {
				return Reply.fail("请选择图片");
			}
			String image = CoreRoutes.picture(request, "shopgoods" + StandInServer.store.nextId());
			item.put("image", image);
			JSONObject reply = Reply.ok();
			reply.put("image", image);
			return reply;
		});
		StandInServer.on(SHELVE + "removeshopgoodsimage", request -> {
			one(shop(request), request.param("goodsid")).put("image", "");
			return Reply.ok();
		});

		// The new shop's guide: /<version>/<time>/<token> puts the demo goods (the seed's "demogoods") on the shelf.
		StandInServer.on("/addtomyshopdemo/android/", request -> {
			JSONObject shop = StandInServer.store.find("shops", "userid", userId(request.arg(2)));
			if (shop == null) {
				return Reply.fail("店铺未开通");
			}
			for (Object goodsid : StandInServer.store.list("demogoods")) {
				if (chosen(shop, (String) goodsid).isEmpty()) {
					StandInServer.store.list("shopgoods").add(GoodsRoutes.object("shopid", shop.getString("shopid"), "goodsid",
							goodsid, "top", 0, "onsale", 1, "recomtext", ""));
				}
			}
			return Reply.ok();
		});
		// /<token>: whether the user has a shop, and its goods ids (comma separated), id and month's income as profit.
		StandInServer.on("/myshopgoodids/android/", request -> {
			String userid = userId(request.arg(0));
			if (userid == null) {
				return Reply.fail("请先登录");
			}
			JSONObject shop = StandInServer.store.find("shops", "userid", userid);
			JSONObject reply = Reply.ok();
			reply.put("opened", shop != null);
			if (shop != null) {
				List<String> ids = new ArrayList<String>();
				for (JSONObject item : shopGoods(shop)) {
					ids.add(item.getString("goodsid"));
				}
				reply.put("goodsids", String.join(",", ids));
				reply.put("shopid", shop.getLongValue("shopid"));
				reply.put("profit", shop.getDoubleValue("monthincome"));
			}
			return reply;
		});

		// The shop's orders by state (type 0 all, 1 unpaid, 2 to be received, 3 received, 4 refunds), paged.
		StandInServer.on(SHELVE + "orders", request -> {
			JSONObject shop = shop(request);
			int type = Integer.parseInt(request.param("type"));
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : orders(shop)) {
				int state = order.getIntValue("state");
				boolean refund = "1".equals(order.getString("refund_state"));
				if (type == 0 || type == 1 && state == 0 && !refund || type == 2 && (state == 1 || state == 2) && !refund
						|| type == 3 && state == 3 && !refund || type == 4 && refund) {
					orders.add(order);
				}
			}
			orders.sort(Comparator.comparing((JSONObject order) -> order.getString("createdate")).reversed());
			int size = Integer.parseInt(request.param("pagesize"));
			int from = Math.min(orders.size(), Integer.parseInt(request.param("pageindx")) * size);
			int to = Math.min(orders.size(), from + size);
			JSONArray page = new JSONArray();
			for (JSONObject order : orders.subList(from, to)) {
				JSONObject row = new JSONObject();
				row.put("orderno", order.getString("orderno"));
				row.put("paysn", order.getString("paysn"));
				row.put("orderdate", order.getString("createdate"));
				row.put("paytype", order.getString("paytype"));
				row.put("refund_state", order.getString("refund_state"));
				JSONArray goods = new JSONArray();
				for (JSONObject line : lines(order)) {
					JSONObject item = new JSONObject();
					item.put("goodid", line.getString("goodsid"));
					item.put("goodsprice", line.getString("price"));
					item.put("goodsimage", goods(line.getString("goodsid")).getString("image"));
					item.put("orderstate", stateText(order));
					goods.add(item);
				}
				row.put("goods", goods);
				page.add(row);
			}
			JSONObject reply = Reply.ok();
			reply.put("hasmore", to < orders.size());
			reply.put("orders", page);
			return reply;
		});
		// One order of the shop (type 0), or its return of one goods (type 1 with goodid).
		StandInServer.on(SHELVE + "order", request -> {
			JSONObject shop = shop(request);
			JSONObject order = null;
			for (JSONObject one : orders(shop)) {
				if (one.getString("orderno").equals(request.param("orderno"))) {
					order = one;
				}
			}
			if (order == null) {
				return Reply.fail("订单不存在");
			}
			boolean refund = "1".equals(request.param("type"));
			JSONArray goods = new JSONArray();
			double total = 0;
			double income = 0;
			double refundAmount = 0;
			for (JSONObject line : lines(order)) {
				if (refund && !line.getString("goodsid").equals(request.param("goodid"))) {
					continue;
				}
				JSONObject info = goods(line.getString("goodsid"));
				JSONObject item = new JSONObject();
				item.put("goodsid", line.getString("goodsid"));
				item.put("name", info.getString("name"));
				item.put("image", info.getString("image"));
				item.put("price", line.getString("price"));
				item.put("count", line.getString("count"));
				item.put("isrefund", line.getIntValue("refundcount") > 0);
				item.put("refundcount", line.getIntValue("refundcount"));
				goods.add(item);
				total += line.getDoubleValue("price") * line.getIntValue("count");
				income += info.getDoubleValue("profit") * line.getIntValue("count");
				refundAmount += line.getDoubleValue("price") * line.getIntValue("refundcount");
			}
			JSONObject buyer = StandInServer.store.find("users", "userid", order.getString("userid"));
			JSONObject reply = Reply.ok();
			reply.put("orderno", order.getString("orderno"));
			reply.put("createdate", order.getString("createdate"));
			reply.put("paytype", order.getString("paytype"));
			reply.put("orderstate", stateText(order));
			reply.put("state", String.valueOf(refund ? order.getIntValue("refundstep") : order.getIntValue("state")));
			reply.put("shippingurl", order.getString("shippingurl"));
			reply.put("buyernickname", buyer == null ? "" : buyer.getString("nickname"));
			reply.put("buyerphone", buyer == null ? "" : buyer.getString("phone"));
			reply.put("address", order.getString("address"));
			reply.put("goodsprice", String.format("%.2f", total));
			reply.put("income", String.format("%.2f", income));
			reply.put("refundamount", refundAmount);
			reply.put("goods", goods);
			return reply;
		});

		// Sales: orders, money and customers of yesterday, today and in all, with the page that lists them.
		StandInServer.on("/mysells/android/", request -> {
			JSONObject shop = StandInServer.store.find("shops", "userid", userId(request.arg(0)));
			if (shop == null) {
				return Reply.fail("店铺未开通");
			}
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
			String[] days = { yesterday, today, "" };
			double[][] counts = new double[3][3];
			List<List<String>> buyers = Arrays.asList(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
			for (JSONObject order : orders(shop)) {
				for (int day = 0; day < 3; day++) {
					if (!order.getString("createdate").startsWith(days[day])) {
						continue;
					}
					counts[0][day]++;
					for (JSONObject line : lines(order)) {
						counts[1][day] += line.getDoubleValue("price") * line.getIntValue("count");
					}
					if (!buyers.get(day).contains(order.getString("userid"))) {
						buyers.get(day).add(order.getString("userid"));
						counts[2][day]++;
					}
				}
			}
			JSONObject reply = new JSONObject();
			String[] names = { "orders", "money", "customer" };
			for (int kind = 0; kind < 3; kind++) {
				JSONObject sells = new JSONObject();
				sells.put("yestoday", Math.round(counts[kind][0]));
				sells.put("today", Math.round(counts[kind][1]));
				sells.put("total", Math.round(counts[kind][2]));
				sells.put("checkurl", "http://wap.shop.example/wap/tmpl/shop/sells.html?shopid=" + shop.getString("shopid")
						+ "&type=" + names[kind]);
				reply.put(names[kind], sells);
			}
			return reply;
		});
		// Customers: each buyer of the shop with the number of orders and the money paid.
		StandInServer.on("/mycustomers/android/", request -> {
			JSONObject shop = StandInServer.store.find("shops", "userid", userId(request.arg(0)));
			Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
			for (JSONObject order : shop == null ? new ArrayList<JSONObject>() : orders(shop)) {
				JSONObject customer = customers.get(order.getString("userid"));
				if (customer == null) {
					JSONObject buyer = StandInServer.store.find("users", "userid", order.getString("userid"));
					customer = new JSONObject();
					customer.put("username", buyer == null ? "" : buyer.getString("nickname"));
					customer.put("buytimes", 0);
					customer.put("pay", 0.0);
					customers.put(order.getString("userid"), customer);
				}
				customer.put("buytimes", customer.getIntValue("buytimes") + 1);
				for (JSONObject line : lines(order)) {
					customer.put("pay", Math.round((customer.getDoubleValue("pay")
							+ line.getDoubleValue("price") * line.getIntValue("count")) * 100) / 100.0);
				}
			}
			return new JSONArray(new ArrayList<Object>(customers.values()));
		});

		// Invitations: the page's figures (a reply without "success"), the codes and the shops opened with them.
		StandInServer.on(SHELVE + "invite", request -> {
			JSONObject shop = shop(request);
			JSONObject settings = StandInServer.store.root().getJSONObject("invitesettings");
			int used = 0;
			List<JSONObject> codes = codes(shop);
			for (JSONObject code : codes) {
				used += code.getString("usedby").isEmpty() ? 0 : 1;
			}
			double sell = 0;
			double tribute = 0;
			for (JSONObject invited : invited(shop)) {
				sell += invited.getDoubleValue("sell");
				tribute += invited.getDoubleValue("tribute");
			}
			JSONObject reply = new JSONObject();
			reply.put("rate", settings.getIntValue("rate"));
			reply.put("totalcode", codes.size());
			reply.put("usedcode", used);
			reply.put("invitesell", (int) sell);
			reply.put("inviteget", (int) tribute);
			reply.put("hsrate", 0);
			reply.put("shoptype", settings.getString("shoptype"));
			reply.put("instructions", settings.getString("instructions"));
			return reply;
		});
		StandInServer.on(SHELVE + "unusedcode", request -> {
			JSONArray reply = new JSONArray();
			for (JSONObject code : codes(shop(request))) {
				if (code.getString("usedby").isEmpty()) {
					reply.add(code.getString("code"));
				}
			}
			return reply;
		});
		StandInServer.on(SHELVE + "usedcode", request -> {
			JSONArray reply = new JSONArray();
			for (JSONObject code : codes(shop(request))) {
				if (!code.getString("usedby").isEmpty()) {
					JSONObject used = new JSONObject();
					used.put("code", code.getString("code"));
					reply.add(used);
				}
			}
			return reply;
		});
		StandInServer.on(SHELVE + "invitedetail", request -> {
			JSONArray reply = new JSONArray();
			for (JSONObject invited : invited(shop(request))) {
				JSONObject row = new JSONObject();
				row.put("shopid", invited.getIntValue("shopid"));
				row.put("shopname", invited.getString("shopname"));
				row.put("shoplogo", invited.getString("shoplogo"));
				row.put("opentime", invited.getString("opentime"));
				reply.add(row);
			}
			return reply;
		});
		StandInServer.on(SHELVE + "tributedetail", request -> {
			JSONArray reply = new JSONArray();
			for (JSONObject invited : invited(shop(request))) {
				JSONObject row = new JSONObject();
				row.put("shopname", invited.getString("shopname"));
				row.put("sell", invited.getString("sell"));
				row.put("tribute", invited.getString("tribute"));
				reply.add(row);
			}
			return reply;
		});
	}

	/** The shop of the user the token names, or a refusal. */
	static JSONObject shop(Request request) {
		JSONObject shop = StandInServer.store.find("shops", "userid", request.loggedIn().getString("userid"));
		if (shop == null) {
			throw new StandInServer.Status(200, Reply.fail("店铺未开通").toJSONString());
		}
		return shop;
	}

	static String userId(String token) {
		JSONObject user = StandInServer.store.userByToken(token);
		return user == null ? null : user.getString("userid");
	}

	static List<JSONObject> shopGoods(JSONObject shop) {
		return in("shopgoods", "shopid", shop.getString("shopid"));
	}

	static List<JSONObject> orders(JSONObject shop) {
		return in("shoporders", "shopid", shop.getString("shopid"));
	}

	static List<JSONObject> codes(JSONObject shop) {
		return in("invitecodes", "shopid", shop.getString("shopid"));
	}

	static List<JSONObject> invited(JSONObject shop) {
		return in("invitedshops", "inviter", shop.getString("shopid"));
	}

	static List<JSONObject> in(String list, String field, String value) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object item : StandInServer.store.list(list)) {
			if (value.equals(((JSONObject) item).getString(field))) {
				items.add((JSONObject) item);
			}
		}
		return items;
	}

	static List<JSONObject> lines(JSONObject order) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		JSONArray goods = order.getJSONArray("goods");
		for (int i = 0; goods != null && i < goods.size(); i++) {
			lines.add(goods.getJSONObject(i));
		}
		return lines;
	}

	static JSONObject goods(String goodsid) {
		JSONObject goods = StandInServer.store.find("goods", "goodsid", goodsid);
		return goods == null ? new JSONObject() : goods;
	}

	/** The shop's goods of the filter, sorted (sortitem 0 newest, 1 sales, 2 commission; sorttype 0 most first), those on top first. */
	static List<JSONObject> shelf(JSONObject shop, Request request) {
		int filter = Integer.parseInt(request.param("filter"));
		int sortItem = Integer.parseInt(request.param("sortitem"));
		boolean ascending = "1".equals(request.param("sorttype"));
		List<JSONObject> all = shopGoods(shop);
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : all) {
			boolean onSale = item.getIntValue("onsale") == 1;
			if (filter == 0 || filter == 1 && onSale || filter == 2 && !onSale) {
				items.add(item);
			}
		}
		Comparator<JSONObject> order = Comparator.comparingDouble(item -> sortItem == 1 ? sales(shop, item)
				: sortItem == 2 ? goods(item.getString("goodsid")).getDoubleValue("profit") : all.indexOf(item));
		items.sort(ascending ? order : order.reversed());
		items.sort(Comparator.comparingLong((JSONObject item) -> item.getLongValue("top")).reversed());
		return items;
	}

	static int sales(JSONObject shop, JSONObject item) {
		int sales = 0;
		for (JSONObject order : orders(shop)) {
			for (JSONObject line : lines(order)) {
				sales += line.getString("goodsid").equals(item.getString("goodsid")) ? line.getIntValue("count") : 0;
			}
		}
		return sales;
	}

	/** A shelf row with the fields both shelf screens read. */
	static JSONObject row(JSONObject shop, JSONObject item) {
		JSONObject goods = goods(item.getString("goodsid"));
		JSONObject row = new JSONObject();
		row.put("id", item.getString("goodsid"));
		row.put("goods_name", goods.getString("name"));
		row.put("goods_image", goods.getString("image"));
		row.put("image", item.getString("image") == null ? "" : item.getString("image"));
		row.put("price", goods.getString("price"));
		row.put("profit", goods.getDoubleValue("profit"));
		row.put("selltimes", String.valueOf(sales(shop, item)));
		row.put("sellout", goods.getIntValue("stock") == 0);
		return row;
	}

	/** The shop's goods among the comma-separated ids. */
	static List<JSONObject> chosen(JSONObject shop, String goodsids) {
		List<String> ids = Arrays.asList(goodsids == null ? new String[0] : goodsids.split(","));
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject item : shopGoods(shop)) {
			if (ids.contains(item.getString("goodsid"))) {
				items.add(item);
			}
		}
		return items;
	}

	static JSONObject one(JSONObject shop, String goodsid) {
		List<JSONObject> items = chosen(shop, goodsid);
		if (items.isEmpty()) {
			throw new StandInServer.Status(200, Reply.fail("商品不在店铺中").toJSONString());
		}
		return items.get(0);
	}

	static String stateText(JSONObject order) {
		if ("1".equals(order.getString("refund_state"))) {
			return "退款中";
		}
		return new String[] { "待付款", "待发货", "已发货", "已收货" }[order.getIntValue("state")];
	}
}
