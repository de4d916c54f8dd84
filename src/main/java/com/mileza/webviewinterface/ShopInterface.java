/*
 * Exposes shop page actions to JavaScript. share, follow and addToCart forward their arguments to
 * the wrapped ShopPreviewActivity, while addGoodsToShop starts MainActivity from the given
 * context.
 */
package com.mileza.webviewinterface;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.mileza.ui.MainActivity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.utils.SharePerferenceHelper;

public class ShopInterface {
	private Context context;
	ShopPreviewActivity shopPreviewActivity;

	public ShopInterface(Context context, ShopPreviewActivity shopPreviewActivity) {
		this.context = context;
		this.shopPreviewActivity = shopPreviewActivity;
	}

	@JavascriptInterface
	public void share(String shopgoodsurl, String shopgoodsid, String shopid, String imageurl, String name) {
		shopPreviewActivity.share(shopgoodsurl, shopgoodsid, shopid, imageurl, name);
	}

	@JavascriptInterface
	public void follow(String goodsid, String shopid) {
		shopPreviewActivity.follow(goodsid, shopid);
	}

	@JavascriptInterface
	public void addToCart(String goods_id, String shopID) {
		shopPreviewActivity.addToCart(goods_id, shopID);
	}

	@JavascriptInterface
	public void addGoodsToShop(String shopID) {
		// The stored shop id is turned into a string so it can be compared with the page's value.
		// Example: a stored 42 and a page value of "42" open MainActivity; any other id does
		// nothing.
		String myShopId = SharePerferenceHelper.getShopId() + "";
		if (shopID.equals(myShopId)) {
			Intent mainIntent = new Intent(context, MainActivity.class);
			context.startActivity(mainIntent);
		}
	}
	
}
