/*
 * Part of the backend stand-in (see StandInServer): cart, checkout, payment and the buyer's orders.
 * The cart holds lines {cartid, userid,
 * goodsid, num}; an order {orderno, userid, shopid, state, goods: [{goodsid, count, price, refund}]}
 * with state -1 cancelled, 0 unpaid, 1 paid, 2 shipped, 3 received; a refund {type 0 money / 1
 * goods back, state 0 asked, 1 approved, 2 done or goods received, 3 done}.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class CartRoutes {

	static final String NODEJS = CoreRoutes.API + "nodejs.php?op=";
	static final String BOX = CoreRoutes.API + "messagebox.php?op=";
	static final String[] STATES = { "已取消", "待付款", "已付款", "待收货", "已收货" };
	static final String[][] REFUND_STATES = { { "退款申请中", "审核通过", "退款成功" },
			{ "退货申请中", "审核通过", "货品已收到", "退款成功" } };

	static void register() {
		Store store = StandInServer.store;

		// The cart badge: the number of goods in the user's cart.
		StandInServer.on(NODEJS + "mycartgoodscount", request -> {
			JSONObject user = request.user();
			int count = 0;
			for (JSONObject line : cart(user)) {
				count += line.getIntValue("num");
			}
			JSONObject reply = Reply.ok();
			reply.put("count", count);
			return reply;
		});
		// /removefrommycart/android/<token>/<appid>/<cart ids, comma separated>
		StandInServer.on("/removefrommycart/android/", request -> {
			JSONObject user = store.userByToken(request.arg(0));
			if (user == null) {
				return Reply.fail("请先登录");
			}
			List<String> ids = Arrays.asList(URLDecoder.decode(request.arg(2), "UTF-8").split(","));
			store.list("cart").removeIf(line -> ids.contains(((JSONObject) line).getString("cartid"))
					&& user.getString("userid").equals(((JSONObject) line).getString("userid")));
			return Reply.ok();
		});

		// WeChat Pay: the prepay order for an unpaid order.
		StandInServer.on(NODEJS + "wxprepay", request -> {
			JSONObject order = unpaid(request);
			order.put("prepayid", "wx" + store.nextId());
			JSONObject reply = Reply.ok();
			reply.put("appid", "wx-mileza");
			reply.put("partnerid", "1900000109");
			reply.put("prepayid", order.getString("prepayid"));
			reply.put("noncestr", Long.toHexString(store.nextId()));
			reply.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			reply.put("package", "Sign=WXPay");
			// The sign is only the hex hash code of the prepay id, unlike WeChat Pay, whose
			// app-pay sign is a digest of the sorted request parameters made with the merchant's
			// key.
			reply.put("sign", Integer.toHexString(order.getString("prepayid").hashCode()));
			return reply;
		});
		// Ping++: the charge for an unpaid order, and the result the app reports.
		StandInServer.on(NODEJS + "getcharge", request -> {
			JSONObject order = unpaid(request);
			// The charge holds only id, order_no, channel and amount, unlike a Ping++ charge,
			// which also carries fields such as the object type, app, currency and the channel
			// credential that the Ping++ client pays with.
			JSONObject charge = new JSONObject();
			charge.put("id", "ch_" + store.nextId());
			charge.put("order_no", order.getString("orderno"));
			charge.put("channel", request.param("paytype"));
			charge.put("amount", Math.round(payment(order) * 100));
			order.put("charge", charge.getString("id"));
			JSONObject reply = Reply.ok();
			reply.put("charge", charge);
			return reply;
		});
		StandInServer.on(NODEJS + "payresult", request -> {
			JSONObject order = order(request, request.param("orderno"));
			if ("success".equals(request.param("result")) && order.getIntValue("state") == 0
					&& (order.containsKey("charge") || order.containsKey("prepayid"))) {
				order.put("state", 1);
			}
			return Reply.ok();
		});

		// Unpaid orders: each is a pay group of one order.
		StandInServer.on(BOX + "waitpayorders", request -> {
			JSONArray rows = new JSONArray();
			for (JSONObject order : orders(request.loggedIn())) {
				if (order.getIntValue("state") != 0) {
					continue;
				}
				JSONArray label = new JSONArray();
				label.add(label("税费:", 0, ""));
				label.add(label("运费:", order.getDoubleValue("freight"), ""));
				label.add(label("实付款:", payment(order), "#E53935"));
				JSONObject child = listed(order);
				child.put("isrefund", false);
				JSONObject row = listed(order);
				row.put("label", label);
				row.put("goods", new JSONArray(Arrays.asList(child)));
				row.put("payurl", order.getString("payurl"));
				rows.add(row);
			}
			return page(request, rows);
		});
		// The buyer's orders by type: 0 all, 4 refund/after-sale, otherwise the order state.
		StandInServer.on(BOX + "orders", request -> {
			int type = Integer.parseInt(request.param("type"));
			JSONArray rows = new JSONArray();
			for (JSONObject order : orders(request.loggedIn())) {
				int state = order.getIntValue("state");
				JSONArray typegoods = new JSONArray();
				for (Object item : order.getJSONArray("goods")) {
					JSONObject goods = (JSONObject) item;
					JSONObject refund = goods.getJSONObject("refund");
					if (type == 4 && refund == null) {
						continue;
					}
					JSONObject row = new JSONObject();
					// The order line's id: the lists keep their header decisions under it.
					row.put("goodid", lineId(order, goods));
					row.put("goodsimage", image(goods));
					row.put("goodsprice", "￥" + money(goods.getDoubleValue("price") * goods.getIntValue("count")));
					row.put("cancancel", String.valueOf(refund != null && refund.getIntValue("state") == 0));
					row.put("refundtype", refund == null ? 0 : refund.getIntValue("type"));
					row.put("refundstate", refund == null ? "" : refundState(refund));
					typegoods.add(row);
				}
				if (typegoods.isEmpty() || type != 0 && type != 4 && state != type) {
					continue;
				}
				JSONObject group = new JSONObject();
				group.put("from", order.getString("shopid").isEmpty() ? "商城" : "卖手店");
				group.put("goodid", typegoods.getJSONObject(0).getString("goodid"));
				group.put("typegoods", typegoods);
				JSONObject row = listed(order);
				row.put("isrefund", String.valueOf(type == 4));
				row.put("goods", new JSONArray(Arrays.asList(group)));
				if (state == 0) {
					row.put("payurl", order.getString("payurl"));
				} else if (state >= 2) {
					row.put("shippingurl", "http://wapapp.shop.example/" + shipping(order));
				} else if (state == -1) {
					row.put("canrebuy", "true");
				}
				rows.add(row);
			}
			return pageOfGoods(request, rows);
		});
		StandInServer.on(BOX + "ordercancel", request -> {
			JSONObject order = order(request, request.param("orderno"));
			if (order.getIntValue("state") != 0) {
				return Reply.fail("订单已支付，不能取消");
			}
			order.put("state", -1);
			return Reply.ok();
		});
		StandInServer.on(BOX + "orderconfirm", request -> {
			JSONObject order = order(request, request.param("orderno"));
			if (order.getIntValue("state") != 2) {
				return Reply.fail("订单还未发货");
			}
			order.put("state", 3);
			return Reply.ok();
		});
		// Buy again: the order's goods go back into the cart.
		StandInServer.on(BOX + "ordertobuy", request -> {
			JSONObject order = order(request, request.param("orderno"));
			for (Object item : order.getJSONArray("goods")) {
				JSONObject goods = (JSONObject) item;
				JSONObject line = null;
				for (JSONObject each : cart(request.user())) {
					if (each.getString("goodsid").equals(goods.getString("goodsid"))) {
						line = each;
					}
				}
				if (line == null) {
					line = new JSONObject();
					line.put("cartid", String.valueOf(store.nextId()));
					line.put("userid", order.getString("userid"));
					line.put("goodsid", goods.getString("goodsid"));
					store.list("cart").add(line);
				}
				line.put("num", line.getIntValue("num") + goods.getIntValue("count"));
			}
			return Reply.ok();
		});
		// An order's detail (type 0), or one refunded goods of it (type 1 with goodid).
		StandInServer.on(BOX + "orderdetail", request -> {
			JSONObject order = order(request, request.param("orderno"));
			boolean ofRefund = "1".equals(request.param("type"));
			JSONObject refunded = ofRefund ? goods(order, request.param("goodid")) : null;
			int state = order.getIntValue("state");
			JSONArray typegoods = new JSONArray();
			for (Object item : order.getJSONArray("goods")) {
				JSONObject goods = (JSONObject) item;
				if (ofRefund && goods != refunded) {
					continue;
				}
				JSONObject refund = goods.getJSONObject("refund");
				JSONObject row = new JSONObject();
				row.put("goodsid", goods.getString("goodsid"));
				row.put("name", store.find("goods", "goodsid", goods.getString("goodsid")).getString("name"));
				row.put("count", goods.getString("count"));
				row.put("price", money(goods.getDoubleValue("price")));
				row.put("image", image(goods));
				row.put("canrefound", refund == null && state >= 1 ? "1" : "0");
				row.put("cancancelrefound", refund != null && refund.getIntValue("state") == 0 ? "1" : "0");
				// The amount paid for one piece: the refund form multiplies it by the count.
				row.put("goodpayment", money(goods.getDoubleValue("price")));
				typegoods.add(row);
			}
			String shopid = order.getString("shopid");
			JSONObject group = new JSONObject();
			group.put("from", shopid.isEmpty() ? "来自商城"
					: "来自" + store.find("shops", "shopid", shopid).getString("name"));
			group.put("shopid", shopid);
			group.put("typegoods", typegoods);
			JSONObject info = new JSONObject();
			info.put("goodsprice", money(goodsPrice(order)));
			info.put("freight", money(order.getDoubleValue("freight")));
			info.put("coupon", money(order.getDoubleValue("coupon")));
			info.put("payment", money(payment(order)));
			info.put("consignee", order.getString("consignee"));
			info.put("phone", order.getString("phone"));
			info.put("address", order.getString("address"));
			JSONObject reply = Reply.ok();
			reply.put("orderno", order.getString("orderno"));
			reply.put("createdate", order.getString("time"));
			reply.put("paytype", order.getString("paytype"));
			reply.put("orderstate", STATES[state + 1]);
			reply.put("state", String.valueOf(state));
			reply.put("shippingurl", shipping(order));
			reply.put("goods", new JSONArray(Arrays.asList(group)));
			reply.put("info", info);
			if (ofRefund) {
				JSONObject refund = refunded.getJSONObject("refund");
				JSONObject address = store.root().getJSONObject("refundaddress");
				double price = refunded.getDoubleValue("price");
				JSONObject refundinfo = new JSONObject();
				refundinfo.put("refundtype", refund.getString("type"));
				refundinfo.put("refundcount", refund.getString("count"));
				refundinfo.put("goodsprice", money(price * refunded.getIntValue("count")));
				refundinfo.put("sharecoupon", money(0));
				refundinfo.put("refundsprice", money(price * refund.getIntValue("count")));
				refundinfo.put("refundaddress", address.getString("address"));
				refundinfo.put("refundphone", address.getString("phone"));
				refundinfo.put("logisticscompany", refund.getString("logisticscompany"));
				refundinfo.put("logisticsorder", refund.getString("logisticsorder"));
				reply.put("refundinfo", refundinfo);
				reply.put("state", refund.getString("state"));
			}
			return reply;
		});
		// A photo for a refund request (multipart, field "file").
		StandInServer.on(BOX + "uploadrefundimage", request -> {
			JSONObject user = request.loggedIn();
			if (!new String(request.body, StandardCharsets.ISO_8859_1).contains("name=\"file\"")) {
				return Reply.fail("请选择图片");
			}
			JSONObject image = new JSONObject();
			image.put("imageid", String.valueOf(store.nextId()));
			image.put("userid", user.getString("userid"));
			image.put("size", request.body.length);
			store.list("refundimages").add(image);
			JSONObject reply = Reply.ok();
			reply.put("imageid", image.getString("imageid"));
			reply.put("image", CoreRoutes.picture(request, "refund" + image.getString("imageid")));
			return reply;
		});
		StandInServer.on(BOX + "refundrequest", request -> {
			JSONObject order = order(request, request.param("orderid"));
			JSONObject goods = goods(order, request.param("goodsid"));
			int count = Integer.parseInt(request.param("count"));
			if (order.getIntValue("state") < 1 || goods.containsKey("refund")) {
				return Reply.fail("该商品不能申请退款");
			}
			if (count < 1 || count > goods.getIntValue("count")) {
				return Reply.fail("退货数量不对");
			}
			JSONObject refund = new JSONObject();
			refund.put("type", Integer.parseInt(request.param("type")));
			refund.put("reason", request.param("reason"));
			refund.put("count", count);
			refund.put("note", request.param("saysomething"));
			String images = request.param("images");
			refund.put("images", images == null ? new JSONArray() : Arrays.asList(images.split(",")));
			refund.put("state", 0);
			refund.put("logisticscompany", "");
			refund.put("logisticsorder", "");
			goods.put("refund", refund);
			return Reply.ok();
		});
		// Withdraws a refund request the seller hasn't handled yet.
		StandInServer.on(BOX + "cancelrefund", request -> {
			JSONObject goods = goods(order(request, request.param("orderno")), request.param("goodid"));
			if (!goods.containsKey("refund") || goods.getJSONObject("refund").getIntValue("state") != 0) {
				return Reply.fail("该退款不能撤销");
			}
			goods.remove("refund");
			return Reply.ok();
		});
		// The return's courier and number, once the return is approved.
		StandInServer.on(BOX + "uploadlogisticesinfo", request -> {
			JSONObject refund = goods(order(request, request.param("orderno")), request.param("goodid"))
					.getJSONObject("refund");
			String company = request.param("logisticescompany");
			String number = request.param("logisticesorder");
			if (refund == null || refund.getIntValue("type") != 1 || refund.getIntValue("state") != 1) {
				return Reply.fail("该退货不需要填写物流信息");
			}
			if (company == null || company.isEmpty() || number == null || number.isEmpty()) {
				return Reply.fail("请填写物流信息");
			}
			refund.put("logisticscompany", company);
			refund.put("logisticsorder", number);
			return Reply.ok();
		});
	}

	private static List<JSONObject> cart(JSONObject user) {
		return user == null ? List.of() : StandInServer.store.list("cart").stream().map(line -> (JSONObject) line)
				.filter(line -> user.getString("userid").equals(line.getString("userid"))).toList();
	}

	private static List<JSONObject> orders(JSONObject user) {
		return StandInServer.store.list("orders").stream().map(order -> (JSONObject) order)
				.filter(order -> user.getString("userid").equals(order.getString("userid"))).toList();
	}

	/** The user's order of that number, or a refusal. */
	private static JSONObject order(Request request, String orderno) {
		JSONObject user = request.loggedIn();
		for (JSONObject order : orders(user)) {
			if (order.getString("orderno").equals(orderno)) {
				return order;
			}
		}
		throw new StandInServer.Status(200, Reply.fail("订单不存在").toJSONString());
	}

	private static JSONObject unpaid(Request request) {
		JSONObject order = order(request, request.param("orderno"));
		if (order.getIntValue("state") != 0) {
			throw new StandInServer.Status(200, Reply.fail("订单不是待付款状态").toJSONString());
		}
		return order;
	}

	/** The order's line of the goods id, or of the line id (orderno-goodsid) the lists send. */
	private static JSONObject goods(JSONObject order, String goodsid) {
		for (Object item : order.getJSONArray("goods")) {
			JSONObject line = (JSONObject) item;
			if (line.getString("goodsid").equals(goodsid) || lineId(order, line).equals(goodsid)) {
				return line;
			}
		}
		throw new StandInServer.Status(200, Reply.fail("订单中没有该商品").toJSONString());
	}

	private static String lineId(JSONObject order, JSONObject line) {
		return order.getString("orderno") + "-" + line.getString("goodsid");
	}

	/** The order-level fields of a list row. */
	private static JSONObject listed(JSONObject order) {
		JSONObject row = new JSONObject();
		row.put("orderid", order.getString("orderno"));
		row.put("orderno", order.getString("orderno"));
		row.put("paysn", order.getString("paysn"));
		row.put("time", order.getString("time"));
		row.put("amount", "￥" + money(payment(order)));
		row.put("paytype", order.getString("paytype"));
		row.put("state", STATES[order.getIntValue("state") + 1]);
		row.put("goodid", order.getJSONArray("goods").getJSONObject(0).getString("goodsid"));
		row.put("goodsimage", image(order.getJSONArray("goods").getJSONObject(0)));
		return row;
	}

	private static JSONObject page(Request request, JSONArray rows) {
		int begin = Math.min(rows.size(), Integer.parseInt(request.param("beginindex")));
		int end = Math.min(rows.size(), begin + Integer.parseInt(request.param("pagesize")));
		JSONObject reply = Reply.ok();
		reply.put("orders", new JSONArray(rows.subList(begin, end)));
		reply.put("hasmore", end < rows.size());
		return reply;
	}

	/** A page of orders counted in goods rows, as the app counts the rows it shows. */
	private static JSONObject pageOfGoods(Request request, JSONArray orders) {
		int begin = Integer.parseInt(request.param("beginindex"));
		int size = Integer.parseInt(request.param("pagesize"));
		JSONArray page = new JSONArray();
		int row = 0;
		int shown = 0;
		int next = orders.size();
		for (int i = 0; i < orders.size() && next == orders.size(); i++) {
			if (row >= begin && shown >= size) {
				next = i;
			} else if (row >= begin) {
				page.add(orders.get(i));
				shown += goodsRows(orders.getJSONObject(i));
			}
			row += goodsRows(orders.getJSONObject(i));
		}
		JSONObject reply = Reply.ok();
		reply.put("orders", page);
		reply.put("hasmore", next < orders.size());
		return reply;
	}

	private static int goodsRows(JSONObject order) {
		return order.getJSONArray("goods").getJSONObject(0).getJSONArray("typegoods").size();
	}

	private static JSONObject label(String key, double value, String color) {
		JSONObject label = new JSONObject();
		label.put("key", key);
		label.put("value", "￥" + money(value));
		label.put("color", color);
		return label;
	}

	private static String refundState(JSONObject refund) {
		return REFUND_STATES[refund.getIntValue("type")][refund.getIntValue("state")];
	}

	private static String shipping(JSONObject order) {
		return "wap/tmpl/member/order_delivery.html?order_id=" + order.getString("orderno");
	}

	private static String image(JSONObject goods) {
		return StandInServer.store.find("goods", "goodsid", goods.getString("goodsid")).getString("image");
	}

	private static double goodsPrice(JSONObject order) {
		double sum = 0;
		for (Object item : order.getJSONArray("goods")) {
			sum += ((JSONObject) item).getDoubleValue("price") * ((JSONObject) item).getIntValue("count");
		}
		return sum;
	}

	private static double payment(JSONObject order) {
		return goodsPrice(order) + order.getDoubleValue("freight") - order.getDoubleValue("coupon");
	}

	private static String money(double value) {
		return String.format("%.2f", value);
	}
}
