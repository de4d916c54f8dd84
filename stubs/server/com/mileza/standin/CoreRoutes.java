/*
 * Part of the backend stand-in (see StandInServer): the server time, the user's favourites and
 * shop goods that the start asks for, and the images the seed data names and the uploaded ones.
 */
package com.mileza.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class CoreRoutes {

	static final String API = "/app/";
	/** The server times sent, for a test to compare. */
	public static final Set<Long> sentSysTimes = ConcurrentHashMap.newKeySet();

	static void register() {
		StandInServer.on(API + "nodejs.php?op=systime", request -> {
			JSONObject reply = Reply.ok();
			long now = System.currentTimeMillis();
			sentSysTimes.add(now);
			reply.put("systime", now);
			return reply;
		});
		StandInServer.on(API + "nodejs.php?op=attentionandpurchases", request -> {
			JSONObject user = request.loggedIn();
			Store store = StandInServer.store;
			JSONObject reply = Reply.ok();
			JSONArray attention = new JSONArray();
			for (Object fav : store.list("favgoods")) {
				if (user.getString("userid").equals(((JSONObject) fav).getString("userid"))) {
					attention.add(((JSONObject) fav).getString("goodsid"));
				}
			}
			JSONObject shop = store.find("shops", "userid", user.getString("userid"));
			JSONArray purchases = new JSONArray();
			if (shop != null) {
				for (Object item : store.list("shopgoods")) {
					if (shop.getString("shopid").equals(((JSONObject) item).getString("shopid"))) {
						purchases.add(((JSONObject) item).getString("goodsid"));
					}
				}
			}
			reply.put("attention", attention);
			reply.put("purchases", purchases);
			reply.put("opened", shop != null);
			reply.put("shopid", shop == null ? 0 : shop.getLong("shopid"));
			return reply;
		});
		// An uploaded picture's own bytes; for any other image name a solid picture, its colour taken from the name.
		StandInServer.on("/img/", request -> {
			if (StandInServer.store.pictures.containsKey(request.path)) {
				return StandInServer.store.pictures.get(request.path);
			}
			BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
			Color color = Color.getHSBColor((request.path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int x = 0; x < 120; x++) {
				for (int y = 0; y < 120; y++) {
					image.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
	}

	/** Keeps the request's uploaded file as the picture of that name, and gives the picture's address. */
	static String picture(Request request, String name) {
		StandInServer.store.pictures.put("/img/" + name + ".png", request.file());
		return "http://img.shop.example/img/" + name + ".png";
	}
}
