/*
 * Part of the backend stand-in (see StandInServer): discover: new goods and shops, master says, tags, share posts and comments.
 * Store: "starshops", "mastersays", "basksingles" (share posts), "tags", "thumbs" (likes: type 1 a
 * post, 2 a master say), "comments" (commenttype 1 a post, 2 a master say), "sunimages" (uploaded
 * post photos); and the shared "favgoods" and "cart" for the master say's goods.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DiscoverRoutes {

	static final String XUNXIAN = CoreRoutes.API + "xunxian.php?op=";
	static final String FINDGOODS = CoreRoutes.API + "findgoods.php?op=";
	static final String NODEJS = CoreRoutes.API + "nodejs.php?op=";

	static void register() {
		// The discover feed, newest first: star shops (type 0), master says (1) and share posts (2).
		StandInServer.on(XUNXIAN + "newgoodshops", request -> {
			JSONObject user = request.user();
			List<JSONObject> feed = new ArrayList<JSONObject>();
			for (Object item : store().list("starshops")) {
				JSONObject shop = store().find("shops", "shopid", ((JSONObject) item).getString("shopid"));
				JSONObject entry = entry(0, ((JSONObject) item).getString("time"));
				entry.put("shopinfo", shopInfo(shop));
				feed.add(entry);
			}
			for (Object item : store().list("mastersays")) {
				JSONObject master = (JSONObject) item;
				JSONObject info = new JSONObject();
				info.put("mastertid", master.getIntValue("masterid"));
				info.put("mastername", master.getString("mastername"));
				info.put("mastericon", master.getString("mastericon"));
				info.put("masterimg", master.getString("masterimg"));
				info.put("title", master.getString("title"));
				info.put("subtitle", master.getString("subtitle"));
				JSONObject entry = entry(1, master.getString("time"));
				entry.put("masterinfo", info);
				feed.add(entry);
			}
			for (Object item : store().list("basksingles")) {
				JSONObject post = (JSONObject) item;
				JSONObject entry = entry(2, post.getString("time"));
				entry.put("basksingleinfo", postInfo(post, user));
				feed.add(entry);
			}
			feed.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
			return page(feed, request.param("pageindex"), request.param("pagesize"), "datas");
		});
		StandInServer.on(XUNXIAN + "mastersay", request -> {
			JSONObject user = request.user();
			JSONObject master = store().find("mastersays", "masterid", request.param("masterid"));
			if (master == null) {
				return Reply.fail("达人说不存在");
			}
			int id = master.getIntValue("masterid");
			JSONObject reply = Reply.ok();
			reply.put("shareurl", "http://wap.shop.example/wap/tmpl/mastersay.html?id=" + id);
			reply.put("bgurl", master.getString("bgurl"));
			reply.put("title", master.getString("title"));
			reply.put("subtitle", master.getString("subtitle"));
			reply.put("mastericon", master.getString("mastericon"));
			reply.put("mastername", master.getString("mastername"));
			reply.put("mastermessage", master.getString("message"));
			reply.put("agreepoint", String.valueOf(thumbs(2, id, null)));
			reply.put("commentpoint", String.valueOf(comments(2, id).size()));
			reply.put("ispraise", user != null && thumbs(2, id, user) > 0);
			JSONArray goods = new JSONArray();
			for (Object goodsid : master.getJSONArray("goodsids")) {
				JSONObject item = store().find("goods", "goodsid", goodsid);
				JSONObject info = new JSONObject();
				info.put("goodsid", item.getString("goodsid"));
				info.put("goodsname", item.getString("name"));
				info.put("goodsprice", item.getString("price"));
				info.put("goodsmarketprice", item.getString("marketprice"));
				info.put("goodsintroduce", item.getString("description"));
				info.put("goodsimage", item.getString("image"));
				info.put("isfav", user != null && faved(user, item.getString("goodsid")) != null);
				goods.add(info);
			}
			reply.put("goods", goods);
			return reply;
		});
		// The posts under a tag, newest first.
		StandInServer.on(XUNXIAN + "taggoods", request -> {
			JSONObject user = request.user();
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (Object item : store().list("basksingles")) {
				JSONObject post = (JSONObject) item;
				if (post.getJSONArray("tagids").contains(Integer.valueOf(request.param("tagid")))) {
					posts.add(post);
				}
			}
			posts.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
			List<JSONObject> infos = new ArrayList<JSONObject>();
			for (JSONObject post : posts) {
				infos.add(baseInfo(post, user));
			}
			return page(infos, request.param("pageindex"), request.param("pagesize"), "basksingleinfo");
		});
		// A like of a post (type 1) or a master say (type 2), once per user.
		StandInServer.on(FINDGOODS + "thumbsup", request -> {
			JSONObject user = request.loggedIn();
			int type = Integer.parseInt(request.param("type"));
			int id = Integer.parseInt(request.param("thumbid"));
			if (target(type, id) == null) {
				return Reply.fail("内容不存在");
			}
			if (thumbs(type, id, user) > 0) {
				return Reply.fail("您已点过赞");
			}
			JSONObject thumb = new JSONObject();
			thumb.put("type", type);
			thumb.put("thumbid", id);
			thumb.put("userid", user.getString("userid"));
			store().list("thumbs").add(thumb);
			return Reply.ok();
		});
		StandInServer.on(FINDGOODS + "deletebasksingle", request -> {
			JSONObject user = request.loggedIn();
			JSONObject post = store().find("basksingles", "basksingleid", request.param("basksingleid"));
			if (post == null) {
				return Reply.fail("晒单不存在");
			}
			if (!user.getString("userid").equals(post.getString("userid"))) {
				return Reply.fail("只能删除自己的晒单");
			}
			store().list("basksingles").remove(post);
			return Reply.ok();
		});
		// A post with its first comments and the posts that share a tag with it.
		StandInServer.on(FINDGOODS + "basksingledetails", request -> {
			JSONObject user = request.user();
			JSONObject post = store().find("basksingles", "basksingleid", request.param("basksingleid"));
			if (post == null) {
				return Reply.fail("晒单不存在");
			}
			int id = post.getIntValue("basksingleid");
			JSONObject reply = Reply.ok();
			reply.put("basksingleinfo", postInfo(post, user));
			List<JSONObject> comments = comments(1, id);
			reply.put("listcount", String.valueOf(comments.size()));
			reply.put("list", new JSONArray(new ArrayList<Object>(comments.subList(0, Math.min(3, comments.size())))));
			JSONArray related = new JSONArray();
			for (Object item : store().list("basksingles")) {
				JSONObject other = (JSONObject) item;
				boolean shared = false;
				for (Object tagid : other.getJSONArray("tagids")) {
					shared |= post.getJSONArray("tagids").contains(tagid);
				}
				if (other != post && shared) {
					related.add(baseInfo(other, user));
				}
			}
			reply.put("relateddatas", related);
			return reply;
		});
		StandInServer.on(FINDGOODS + "commentsubmit", request -> {
			JSONObject user = request.loggedIn();
			String text = request.param("comment");
			int type = Integer.parseInt(request.param("commenttype"));
			int id = Integer.parseInt(request.param("commentid"));
			if (text == null || text.trim().isEmpty()) {
				return Reply.fail("评论内容不能为空");
			}
			if (target(type, id) == null) {
				return Reply.fail("内容不存在");
			}
			JSONObject comment = new JSONObject();
			comment.put("commenttype", type);
			comment.put("commentid", id);
			comment.put("userid", user.getString("userid"));
			comment.put("comment", text);
			comment.put("time", now());
			store().list("comments").add(comment);
			return Reply.ok();
		});
		// The comments of a post or a master say, newest first, ten a page from page 1.
		StandInServer.on(FINDGOODS + "commentlist", request -> {
			List<JSONObject> comments = comments(Integer.parseInt(request.param("commenttype")),
					Integer.parseInt(request.param("commentid")));
			int page = Integer.parseInt(request.param("listpage"));
			int from = Math.min(comments.size(), (page - 1) * 10);
			int to = Math.min(comments.size(), from + 10);
			JSONObject reply = Reply.ok();
			reply.put("list", new JSONArray(new ArrayList<Object>(comments.subList(from, to))));
			reply.put("hasmore", to < comments.size());
			return reply;
		});
		StandInServer.on(FINDGOODS + "taglist", request -> {
			JSONObject reply = Reply.ok();
			reply.put("tags", store().list("tags"));
			return reply;
		});
		// A post photo, sent as the multipart field "file"; kept for the user until a post uses it.
		StandInServer.on(FINDGOODS + "submitsunimage", request -> {
			JSONObject user = request.loggedIn();
			if (!new String(request.body, StandardCharsets.ISO_8859_1).contains("name=\"file\"")) {
				return Reply.fail("请选择图片");
			}
			long id = store().nextId();
			JSONObject image = new JSONObject();
			image.put("imageid", id);
			image.put("userid", user.getString("userid"));
			image.put("url", CoreRoutes.picture(request, "sun" + id));
			store().list("sunimages").add(image);
			JSONObject reply = Reply.ok();
			reply.put("imageid", id);
			return reply;
		});
		StandInServer.on(FINDGOODS + "deletesunimage", request -> {
			JSONObject image = ownImage(request.loggedIn(), request.param("id"));
			if (image == null) {
				return Reply.fail("图片不存在");
			}
			store().list("sunimages").remove(image);
			return Reply.ok();
		});
		// A new post from the user's uploaded photos, with its page address to share.
		StandInServer.on(FINDGOODS + "shareordersubmit", request -> {
			JSONObject user = request.loggedIn();
			String text = request.param("saysomething");
			if (text == null || text.isEmpty()) {
				return Reply.fail("留下点内容吧");
			}
			JSONArray images = new JSONArray();
			for (String id : split(request.param("images"))) {
				JSONObject image = ownImage(user, id);
				if (image == null) {
					return Reply.fail("图片不存在");
				}
				images.add(image.getString("url"));
			}
			JSONArray tagids = new JSONArray();
			for (String id : split(request.param("tagids"))) {
				if (store().find("tags", "tagid", id) == null) {
					return Reply.fail("标签不存在");
				}
				tagids.add(Integer.valueOf(id));
			}
			if (images.isEmpty() || tagids.isEmpty()) {
				return Reply.fail(images.isEmpty() ? "图片不能为空" : "您还没有选择标签");
			}
			for (String id : split(request.param("images"))) {
				store().list("sunimages").remove(ownImage(user, id));
			}
			JSONObject post = new JSONObject();
			int id = (int) store().nextId();
			post.put("basksingleid", id);
			post.put("userid", user.getString("userid"));
			post.put("content", text);
			post.put("tagids", tagids);
			post.put("images", images);
			post.put("time", now());
			post.put("shareurl", "http://wap.shop.example/wap/tmpl/share.html?id=" + id);
			store().list("basksingles").add(post);
			return Reply.ok();
		});
	}

	/**
	 * A collection of the store in the JDK's types, for tests: fastjson's classes in a test's
	 * sandbox are not the stand-in's, so a test can't take the store's JSONArray as such.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> items(String name) {
		return (List<Map<String, Object>>) (List<?>) store().list(name);
	}

	private static Store store() {
		return StandInServer.store;
	}

	private static JSONObject entry(int type, String time) {
		JSONObject entry = new JSONObject();
		entry.put("type", type);
		entry.put("time", time);
		return entry;
	}

	/** One page (from 0) of a list, with hasmore. */
	private static JSONObject page(List<JSONObject> all, String pageindex, String pagesize, String key) {
		int size = Integer.parseInt(pagesize);
		int from = Math.min(all.size(), Integer.parseInt(pageindex) * size);
		int to = Math.min(all.size(), from + size);
		JSONObject reply = Reply.ok();
		reply.put(key, new JSONArray(new ArrayList<Object>(all.subList(from, to))));
		reply.put("hasmore", to < all.size());
		return reply;
	}

	private static JSONObject shopInfo(JSONObject shop) {
		JSONObject info = new JSONObject();
		info.put("shopid", shop.getIntValue("shopid"));
		info.put("shopname", shop.getString("name"));
		info.put("shopimg", shop.getString("logo"));
		info.put("shopintroduce", shop.getString("introduction"));
		JSONArray goods = new JSONArray();
		for (Object item : store().list("shopgoods")) {
			JSONObject shopgoods = (JSONObject) item;
			if (shop.getString("shopid").equals(shopgoods.getString("shopid")) && shopgoods.getIntValue("onsale") == 1) {
				JSONObject one = store().find("goods", "goodsid", shopgoods.getString("goodsid"));
				JSONObject g = new JSONObject();
				g.put("goodsid", one.getIntValue("goodsid"));
				g.put("shopid", shop.getIntValue("shopid"));
				g.put("goodsimg", one.getString("image"));
				g.put("goodsprice", one.getString("price"));
				goods.add(g);
			}
		}
		info.put("goods", goods);
		return info;
	}

	/** A post as a list shows it: content, likes, comment count, tags, photos. */
	private static JSONObject baseInfo(JSONObject post, JSONObject user) {
		int id = post.getIntValue("basksingleid");
		JSONObject info = new JSONObject();
		info.put("basksingleid", id);
		info.put("basksinglecontent", post.getString("content"));
		info.put("praise", thumbs(1, id, null));
		info.put("ispraise", user != null && thumbs(1, id, user) > 0);
		info.put("message", comments(1, id).size());
		JSONArray tags = new JSONArray();
		for (Object tagid : post.getJSONArray("tagids")) {
			tags.add(new JSONObject(store().find("tags", "tagid", tagid)));
		}
		info.put("tags", tags);
		JSONArray images = new JSONArray();
		for (Object url : post.getJSONArray("images")) {
			JSONObject image = new JSONObject();
			image.put("goodsimg", url);
			image.put("goodsfullimg", url);
			images.add(image);
		}
		info.put("goodsImags", images);
		info.put("shareurl", post.getString("shareurl"));
		return info;
	}

	/** A post with its author, time and whether the user may delete it. */
	private static JSONObject postInfo(JSONObject post, JSONObject user) {
		JSONObject info = baseInfo(post, user);
		JSONObject author = store().find("users", "userid", post.getString("userid"));
		info.put("basksinglename", author.getString("nickname"));
		info.put("userimg", author.getString("headimage"));
		info.put("basksingletime", post.getString("time"));
		info.put("candelete", user != null && user.getString("userid").equals(post.getString("userid")));
		return info;
	}

	private static JSONObject target(int type, int id) {
		return type == 1 ? store().find("basksingles", "basksingleid", id)
				: type == 2 ? store().find("mastersays", "masterid", id) : null;
	}

	/** The likes of a post or master say, of one user or (user null) of all. */
	private static int thumbs(int type, int id, JSONObject user) {
		int count = 0;
		for (Object item : store().list("thumbs")) {
			JSONObject thumb = (JSONObject) item;
			if (thumb.getIntValue("type") == type && thumb.getIntValue("thumbid") == id
					&& (user == null || user.getString("userid").equals(thumb.getString("userid")))) {
				count++;
			}
		}
		return count;
	}

	/** The comments of a post or master say as the app shows them, newest first. */
	private static List<JSONObject> comments(int type, int id) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (Object item : store().list("comments")) {
			JSONObject comment = (JSONObject) item;
			if (comment.getIntValue("commenttype") == type && comment.getIntValue("commentid") == id) {
				JSONObject author = store().find("users", "userid", comment.getString("userid"));
				JSONObject shown = new JSONObject();
				shown.put("authorname", author.getString("nickname"));
				shown.put("headerimage", author.getString("headimage"));
				shown.put("connectTime", comment.getString("time"));
				shown.put("comment", comment.getString("comment"));
				comments.add(0, shown);
			}
		}
		return comments;
	}

	private static JSONObject faved(JSONObject user, String goodsid) {
		for (Object item : store().list("favgoods")) {
			JSONObject fav = (JSONObject) item;
			if (user.getString("userid").equals(fav.getString("userid")) && goodsid.equals(fav.getString("goodsid"))) {
				return fav;
			}
		}
		return null;
	}

	private static JSONObject ownImage(JSONObject user, String id) {
		JSONObject image = store().find("sunimages", "imageid", id);
		return image != null && user.getString("userid").equals(image.getString("userid")) ? image : null;
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.isEmpty()) {
					list.add(id);
				}
			}
		}
		return list;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
