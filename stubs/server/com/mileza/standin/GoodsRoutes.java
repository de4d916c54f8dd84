/*
 * Part of the backend stand-in (see StandInServer): goods detail, shop page, search and scan history.
 * The goods and shop pages' calls: names and states, favourites of goods and shops, add to my shop,
 * add to cart and the cart count, and the scan history (collection "scanhistory": owner, the
 * userid or "app:"+appid; goodsid, shopid, time).
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

public class GoodsRoutes {

	static final Store store = StandInServer.store;

	static void register() {
		String nodejs = CoreRoutes.API + "nodejs.php?op=";
		// Name, image and whether the goods can be bought: sold out at stock 0, off sale when the
		// goods or the shop's copy of it are off sale.
		StandInServer.on(nodejs + "getgoodsname", request -> goodsInfo(request, false));
		StandInServer.on(nodejs + "getgoodsandshopname", request -> goodsInfo(request, true));
		StandInServer.on("/isgoodsfaved/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			if (user == null) {
				return Reply.fail("请先登录");
			}
			JSONObject reply = Reply.ok();
			reply.put("faved", favGoods(user, request.arg(1)) != null);
			return reply;
		});
		StandInServer.on(nodejs + "addfavorites", request -> {
			JSONObject user = request.loggedIn();
			String goodsid = request.param("goodsid");
			if (goods(goodsid) == null) {
				return Reply.fail("商品不存在");
			}
			if (favGoods(user, goodsid) != null) {
				return Reply.fail("您已关注过该商品");
			}
			store.list("favgoods").add(object("userid", user.getString("userid"), "goodsid", goodsid));
			return Reply.ok();
		});
		// goodsid: one id, or several joined by "|" (URL-encoded once more by the caller).
		StandInServer.on(nodejs + "removefavgoods", request -> {
			JSONObject user = request.loggedIn();
			List<String> ids = Arrays.asList(decode(request.param("goodsid")).split("\\|"));
			boolean removed = store.list("favgoods").removeIf(item -> mine(item, user)
					&& ids.contains(((JSONObject) item).getString("goodsid")));
			return removed ? Reply.ok() : Reply.fail("您没有关注该商品");
		});
		// The shop page's follow: /token/shopid|goodsid/1 follows (0 unfollows) the goods in the
		// shop, or the shop itself when no goods is named.
		StandInServer.on("/addfavorites/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			if (user == null) {
				return Reply.fail("请先登录");
			}
			String[] target = decode(request.arg(1)).split("\\|", -1);
			String shopid = target[0];
			String goodsid = target.length > 1 ? target[1] : "";
			if (store.find("shops", "shopid", shopid) == null) {
				return Reply.fail("店铺不存在");
			}
			boolean shop = goodsid.isEmpty() || goodsid.equals("0");
			if (!shop && goods(goodsid) == null) {
				return Reply.fail("商品不存在");
			}
			JSONArray list = store.list(shop ? "favshops" : "favgoods");
			JSONObject fav = null;
			for (Object item : list) {
				if (mine(item, user) && (shop ? shopid.equals(((JSONObject) item).getString("shopid"))
						: goodsid.equals(((JSONObject) item).getString("goodsid")))) {
					fav = (JSONObject) item;
				}
			}
			if ("1".equals(request.arg(2))) {
				if (fav != null) {
					return Reply.fail("您已关注过了");
				}
				list.add(shop ? object("userid", user.getString("userid"), "shopid", shopid)
						: object("userid", user.getString("userid"), "goodsid", goodsid, "shopid", shopid));
			} else if (fav == null || !list.remove(fav)) {
				return Reply.fail("您还没有关注");
			}
			return Reply.ok();
		});
		// /token/goodsid/reason: the goods goes onto the user's shop shelf.
		StandInServer.on("/addtomyshop/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			JSONObject shop = user == null ? null : store.find("shops", "userid", user.getString("userid"));
			String goodsid = request.arg(1);
			if (user == null) {
				return failMsg("请先登录");
			} else if (shop == null) {
				return failMsg("您还没有开店");
			} else if (goods(goodsid) == null) {
				return failMsg("商品不存在");
			}
			for (Object item : store.list("shopgoods")) {
				if (shop.getString("shopid").equals(((JSONObject) item).getString("shopid"))
						&& goodsid.equals(((JSONObject) item).getString("goodsid"))) {
					return failMsg("该商品已在您的店铺中");
				}
			}
			store.list("shopgoods").add(object("shopid", shop.getString("shopid"), "goodsid", goodsid, "top", 0,
					"onsale", 1, "recomtext", ""));
			return Reply.ok();
		});
		// Shop 0 is the mall (the seed's "mall").
		StandInServer.on("/getshopname/android/", request -> {
			JSONObject shop = "0".equals(request.arg(0)) ? store.root().getJSONObject("mall")
					: store.find("shops", "shopid", request.arg(0));
			if (shop == null) {
				return Reply.fail("店铺不存在");
			}
			JSONObject reply = Reply.ok();
			reply.put("shopname", shop.getString("name"));
			reply.put("shopimg", shop.getString("logo"));
			return reply;
		});
		// JSON body: usertoken, appid, goodid, shopid, count.
		StandInServer.on("/addtocart/android/", request -> {
			JSONObject user = store.userByToken(request.param("usertoken"));
			JSONObject goods = goods(request.param("goodid"));
			int count = Integer.parseInt(request.param("count"));
			JSONObject reply = new JSONObject();
			reply.put("status", "fail");
			if (user == null) {
				reply.put("message", "请先登录");
			} else if (goods == null) {
				reply.put("message", "商品不存在");
			} else if (goods.getIntValue("stock") < count) {
				reply.put("message", "库存不足");
			} else {
				JSONObject line = null;
				for (Object item : store.list("cart")) {
					if (mine(item, user) && goods.getString("goodsid").equals(((JSONObject) item).getString("goodsid"))
							&& request.param("shopid").equals(((JSONObject) item).getString("shopid"))) {
						line = (JSONObject) item;
					}
				}
				if (line == null) {
					store.list("cart").add(object("cartid", String.valueOf(store.nextId()), "userid",
							user.getString("userid"), "goodsid", goods.getString("goodsid"), "shopid",
							request.param("shopid"), "num", count));
				} else {
					line.put("num", line.getIntValue("num") + count);
				}
				reply.put("status", "success");
				reply.put("message", "加入购物车成功");
				reply.put("dialog", object("title", "加入购物车成功！", "ok", "去购物车", "cancel", "再逛逛"));
			}
			return reply;
		});
		String scan = CoreRoutes.API + "myrichscan.php?op=";
		// A scanned code that names a goods page goes to the top of the scanner's history.
		StandInServer.on(scan + "addscanhistory", request -> {
			String code = request.param("code");
			String goodsid = urlParam(code, "goods_id");
			if (!code.contains("product_detail") || goods(goodsid) == null) {
				return Reply.fail("未找到该商品");
			}
			String owner = scanOwner(request);
			store.list("scanhistory").removeIf(item -> owner.equals(((JSONObject) item).getString("owner"))
					&& goodsid.equals(((JSONObject) item).getString("goodsid")));
			String shopid = urlParam(code, "shopid");
			store.list("scanhistory").add(0, object("owner", owner, "goodsid", goodsid, "shopid",
					shopid == null ? "0" : shopid, "time", System.currentTimeMillis()));
			return Reply.ok();
		});
		StandInServer.on(scan + "scanlist", request -> {
			String owner = scanOwner(request);
			JSONArray list = new JSONArray();
			for (Object item : store.list("scanhistory")) {
				JSONObject entry = (JSONObject) item;
				JSONObject goods = goods(entry.getString("goodsid"));
				if (owner.equals(entry.getString("owner")) && goods != null) {
					list.add(object("goodid", goods.getString("goodsid"), "shopid", entry.getString("shopid"),
							"goods_name", goods.getString("name"), "goodsprice", goods.getString("price"),
							"goodsmarketprice", goods.getString("marketprice"), "goods_image",
							goods.getString("image"), "scanftime", ago(entry.getLongValue("time"))));
				}
			}
			JSONObject reply = Reply.ok();
			reply.put("goods", list);
			return reply;
		});
		// type 0 clears the history, type 1 removes one goods.
		StandInServer.on(scan + "removescanhistory", request -> {
			String owner = scanOwner(request);
			boolean all = "0".equals(request.param("type"));
			boolean removed = store.list("scanhistory").removeIf(item -> owner.equals(((JSONObject) item).getString("owner"))
					&& (all || ((JSONObject) item).getString("goodsid").equals(request.param("goodsid"))));
			return removed ? Reply.ok() : Reply.fail("没有扫描记录");
		});
	}

	private static JSONObject goodsInfo(Request request, boolean withShop) {
		JSONObject goods = goods(request.param("goodsid"));
		if (goods == null) {
			return Reply.fail("商品不存在");
		}
		boolean offsale = goods.getBooleanValue("offsale");
		JSONObject reply = Reply.ok();
		if (withShop) {
			JSONObject shop = store.find("shops", "shopid", request.param("shopid"));
			JSONObject onShelf = null;
			for (Object item : store.list("shopgoods")) {
				JSONObject shopGoods = (JSONObject) item;
				if (shopGoods.getString("shopid").equals(request.param("shopid"))
						&& shopGoods.getString("goodsid").equals(goods.getString("goodsid"))) {
					onShelf = shopGoods;
				}
			}
			if (shop == null) {
				return Reply.fail("店铺不存在");
			}
			reply.put("shopname", shop.getString("name"));
			offsale |= onShelf == null || onShelf.getIntValue("onsale") == 0;
		}
		reply.put("goodsname", goods.getString("name"));
		reply.put("goodsimg", goods.getString("image"));
		reply.put("isSellout", goods.getIntValue("stock") <= 0);
		reply.put("isDontSell", offsale);
		return reply;
	}

	static JSONObject goods(String goodsid) {
		return store.find("goods", "goodsid", goodsid);
	}

	private static JSONObject favGoods(JSONObject user, String goodsid) {
		for (Object item : store.list("favgoods")) {
			if (mine(item, user) && String.valueOf(goodsid).equals(((JSONObject) item).getString("goodsid"))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	static boolean mine(Object item, JSONObject user) {
		return user.getString("userid").equals(((JSONObject) item).getString("userid"));
	}

	/** The history's owner: the logged-in user, else the app installation. */
	private static String scanOwner(Request request) {
		JSONObject user = request.user();
		return user != null ? user.getString("userid") : "app:" + request.param("appid");
	}

	private static String ago(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	private static String urlParam(String url, String name) {
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** A refusal as addtomyshop's callers read it (the reason in "msg"). */
	private static JSONObject failMsg(String message) {
		JSONObject reply = Reply.fail(message);
		reply.put("msg", message);
		return reply;
	}

	static String decode(String value) throws Exception {
		return URLDecoder.decode(value, "UTF-8");
	}

	static JSONObject object(Object... keysAndValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}
}
