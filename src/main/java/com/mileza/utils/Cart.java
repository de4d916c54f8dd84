/*
 * Keeps a logged-out user's shopping cart in private SharedPreferences as one comma-separated
 * string of goodid|shopid|quantity entries, using static state tied to the application instance.
 * addGood parses that string, merges into a matching entry or appends a new one, and writes the
 * list back. delete removes the first matching entry. afterLogin clears the whole preferences
 * file. Each write rebuilds the string and commits it synchronously.
 */
package com.mileza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mileza.application.CustomApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Cart {

	static String saveKey = "localcart";
	private static Context context = CustomApplication.Instance;
	private static SharedPreferences sp = context.getSharedPreferences("cart", Context.MODE_PRIVATE);

	public static String getLocalCartString() {
		return sp.getString(saveKey, "");
	}

	/**
	 * Returns 0 after saving. Returns 1, saving nothing, when an existing entry's quantity plus
	 * number would fall below one. Returns 2, saving nothing, for a logged-in user. Example:
	 * stored "7|3|2" with number -2 gives 0 and returns 1.
	 */
	public static int addGood(String goodid, String shopid, int number) {
		int status = 0;// normal;
		if (!Me.isLogin()) {
			List<String> goodstrings = new ArrayList<String>();
			boolean isContain = false;
			try {
				String cart = sp.getString(saveKey, "");
				String[] aa = cart.split(",");
				for (int i = 0; i < aa.length; i++) {
					if (aa[i].length() != 0)
						goodstrings.add(aa[i]);
				}
				for (int i = 0, length = goodstrings.size(); i < length; i++) {
					if (goodstrings.get(i).length() == 0)
						break;
					// Entries are split on the literal pipe. A malformed stored string throws
					// here, and the catch then restarts from an empty list, so the old cart is
					// discarded.
					String[] goodinfo = goodstrings.get(i).split("\\|");
					if (goodinfo[0].equals(goodid) && goodinfo[1].equals(shopid)) {
						int number_ = Integer.parseInt(goodinfo[2]) + number;
						// quantity would drop below one: leave the cart unchanged
						if (number_ < 1) {
							return 1;
						}
						goodstrings.set(i, goodinfo[0] + "|" + goodinfo[1] + "|" + number_);
						isContain = true;
						break;
					}
				}
			} catch (Exception ex) {
				goodstrings = new ArrayList<String>();
			}
			if (!isContain)
				goodstrings.add(goodid + "|" + shopid + "|" + number);
			
			// Arrays.toString gives "[a, b]". Stripping the brackets and spaces yields "a,b",
			// which also removes any spaces inside ids.
			String cartstring = Arrays.toString(goodstrings.toArray()).replace("[", "").replace("]", "").replace(" ", "");
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(saveKey, cartstring);
			editor.commit();
		} else
			status = 2;
		return status;
	}
	
	public static void delete(String goodid,String shopid){
		String id = goodid+ "|" + shopid + "|";
		String[] goods = sp.getString(Cart.saveKey, "").split(",");
		List<String> goodsList = new ArrayList<String>();
		Collections.addAll(goodsList, goods);
		for(String good:goodsList){
			// Matching on the "goodid|shopid|" prefix keeps goodid 1 from matching goodid 12. The
			// break right after removal stops iteration before the modified list would throw
			// ConcurrentModificationException.
			if(good.startsWith(id)){
				goodsList.remove(good);
				break;
			}
		}
		String carts = Arrays.toString(goodsList.toArray()).replace("[", "").replace("]", "").replace(" ", "");
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Cart.saveKey, carts);
		editor.commit();
	}

	/**
	 * Clears every key in the "cart" preferences file, not only the cart entry.
	 */
	public static void afterLogin() {
		final String cart = sp.getString(saveKey, "");
		if (!TextUtils.isEmpty(cart)) {

		}
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
