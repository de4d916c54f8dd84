/*
 * Part of the backend stand-in (see StandInServer): the home page data and the home modules'
 * actions (add to cart with its check first, add to my shop, favourites).
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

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
			JSONArray datas = new JSONArray();
			for (Object module : modules.subList(from, to)) {
				JSONObject sent = (JSONObject) ((JSONObject) module).clone();
				sent.put("items", asString(withGoods(sent.getJSONArray("items"))));
				datas.add(sent);
			}
			JSONObject reply = Reply.ok();
			reply.put("version", home.getString("version"));
			reply.put("tab", home.getJSONArray("tabs"));
			reply.put("searchhint", home.getString("searchhint"));
			reply.put("datas", datas);
			reply.put("hasmore", to < modules.size());
			return reply;
		});

		// Before adding to the cart: goods taxed otherwise than those already in the cart are
		// bought in another mode, so the user chooses first.
		StandInServer.on("/mobile/index.php?act=member_cart&op=taxapp", request -> {
			JSONObject user = request.user();
			JSONObject goods = StandInServer.store.find("goods", "goodsid", request.param("goods_id"));
			JSONObject reply = new JSONObject();
			reply.put("ifshow", false);
			if (user != null && goods != null) {
				for (Object item : StandInServer.store.list("cart")) {
					JSONObject line = (JSONObject) item;
					JSONObject other = StandInServer.store.find("goods", "goodsid", line.getString("goodsid"));
					if (line.getString("userid").equals(user.getString("userid"))
							&& other.getIntValue("tax") != goods.getIntValue("tax")) {
						JSONObject datas = new JSONObject();
						datas.put("title", "跨境商品与普通商品需分开结算");
						JSONArray choices = new JSONArray();
						choices.add(choice("清空购物车并加入", "mobile/index.php?act=member_cart&op=changemode", true));
						choices.add(choice("去购物车结算", "", false));
						datas.put("item", choices);
						reply.put("ifshow", true);
						reply.put("datas", datas);
						break;
					}
				}
			}
			return reply;
		});
		// The choice that switches the buying mode: is_clear=1 empties the user's cart.
		StandInServer.on("/mobile/index.php?act=member_cart&op=changemode", request -> {
			JSONObject user = request.loggedIn();
			if ("1".equals(request.param("is_clear"))) {
				for (Iterator<Object> it = StandInServer.store.list("cart").iterator(); it.hasNext();) {
					if (((JSONObject) it.next()).getString("userid").equals(user.getString("userid"))) {
						it.remove();
					}
				}
			}
			return Reply.ok();
		});
	}

	private static JSONObject choice(String title, String action, boolean ifadd) {
		JSONObject choice = new JSONObject();
		choice.put("title", title);
		choice.put("action", action);
		choice.put("ifadd", ifadd);
		return choice;
	}

	/**
	 * A copy of a module's items in which every entry naming a goodsid (at any depth) gets that
	 * goods' name, prices, commission, image and detail page, under the names the module views read.
	 */
	private static Object withGoods(Object value) {
		if (value instanceof JSONArray) {
			JSONArray copy = new JSONArray();
			for (Object item : (JSONArray) value) {
				copy.add(withGoods(item));
			}
			return copy;
		}
		if (!(value instanceof JSONObject)) {
			return value;
		}
		JSONObject copy = new JSONObject(true);
		for (String key : ((JSONObject) value).keySet()) {
			copy.put(key, withGoods(((JSONObject) value).get(key)));
		}
		JSONObject goods = StandInServer.store.find("goods", "goodsid", copy.getString("goodsid"));
		if (goods != null) {
			String detail = "http://wap.shop.example/wap/tmpl/product_detail.html?goods_id=" + goods.getString("goodsid");
			copy.putIfAbsent("goodsname", goods.getString("name"));
			copy.putIfAbsent("description", goods.getString("description"));
			copy.putIfAbsent("descreption", goods.getString("description"));
			copy.putIfAbsent("myprice", "¥" + goods.getString("price"));
			copy.putIfAbsent("marketprice", "¥" + goods.getString("marketprice"));
			copy.putIfAbsent("commission", "赚¥" + goods.getString("profit"));
			copy.putIfAbsent("sellingnum", "库存" + goods.getString("stock"));
			copy.putIfAbsent("image", goods.getString("image"));
			copy.putIfAbsent("action", detail);
			JSONObject image = new JSONObject(true);
			image.put("image", goods.getString("image"));
			image.put("action", detail);
			copy.putIfAbsent("goodsimage", image);
		}
		return copy;
	}

	/**
	 * The server sends a module's items, and every object or list inside them, as JSON text: the
	 * module views parse each level from a string.
	 */
	private static String asString(Object value) {
		if (value instanceof JSONArray) {
			JSONArray list = new JSONArray();
			for (Object item : (JSONArray) value) {
				list.add(item instanceof JSONObject ? strings((JSONObject) item) : item);
			}
			return list.toJSONString();
		}
		return strings((JSONObject) value).toJSONString();
	}

	private static JSONObject strings(JSONObject object) {
		JSONObject copy = new JSONObject(true);
		for (String key : object.keySet()) {
			Object value = object.get(key);
			copy.put(key, value instanceof JSONObject || value instanceof JSONArray ? asString(value) : value);
		}
		return copy;
	}
}
