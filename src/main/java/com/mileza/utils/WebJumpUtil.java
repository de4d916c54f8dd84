/*
 * Decides whether a link clicked in the web view is handled here by opening a native screen or
 * doing a web action, and returns true if so. jump first asks canGotoOther, which accepts a link
 * only if it differs from the page's first URL and either its URI path holds one of the listed
 * paths or its host matches the listed host. Anything else returns false. Accepted links are then
 * tested in a fixed order: shop, product detail, product introduction, main page, openmode, and
 * finally a generic WebActivity.
 */
package com.mileza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.GoodIntroductionActivity;
import com.mileza.ui.MainActivity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.ui.WebActivity;
import com.mileza.webviewinterface.WebPage;

public class WebJumpUtil {
	/**
	 * The first three entries are path fragments matched against the URI path. The last is a host
	 * name that matchesLink accepts exactly or as a domain suffix.
	 */
	private static String[] links = new String[]{"/wap/tmpl/shop/",
			"/wap/tmpl/product_detail.html", "/wap/tmpl/product_detail_show.html","mileza.com"};

	public static boolean jump(Context context, WebPage webPage,
			String firstUrl, String url) {
		if (TextUtils.isEmpty(url))
			return false;
		// lowerUrl is used for matching and index lookups, while url keeps its original case for
		// the values handed on. Both are trimmed, so their indices line up.
		String lowerUrl = url.toLowerCase().trim();
		url = url.trim();

		if (!canGotoOther(firstUrl, url)) {
			return false;
		}
		// /wap/tmpl/shop/***.html
		if (lowerUrl.contains( links[0])) {
			int sorttype = 0;
			// sorttype stays 0 unless shop.html? appears and shop_two.html? does not.
			if (lowerUrl.contains("shop_two.html?")) {
				sorttype = 0;
			}else if (lowerUrl.contains("shop.html?")) {
                sorttype = 1;
            }
			Intent intent = new Intent(context, ShopPreviewActivity.class);
			int start = lowerUrl.indexOf("shopid=");
			// Everything after shopid= is taken, so ".../shop.html?shopid=12" gives "12", and any
			// later parameters stay attached.
			String shopid = start < 0 ? "" : url.substring(start + 7);
			intent.putExtra("shopid", shopid);
			intent.putExtra("sorttype", sorttype);
			context.startActivity(intent);

			// When the caller is already a shop page, the new one is started and the current one
			// finished, so shop-to-shop jumps do not stack.
			if (context instanceof ShopPreviewActivity) {
				((ShopPreviewActivity) context).finish();

			}

			return true;
		} // /wap/tmpl/product_detail.html
		if (lowerUrl.contains(links[1])) {
		
			String goodsid = Tools.subUrlParams("goods_id=", url);
			String shopid = Tools.subUrlParams("shopid=", url);
			Intent intent = new Intent(context, GoodDetailActivity.class);
			intent.putExtra(GoodDetailActivity.param_good_id, goodsid);
			intent.putExtra("shopid", shopid);
			context.startActivity(intent);

			return true;
		}

		// /wap/tmpl/product_detail_show.html
		if (lowerUrl.contains( links[2])) {
			// Only a GoodDetailActivity can supply the favourite, purchase and shop state. From
			// any other context the link is still reported as handled, but nothing is opened.
			if (context instanceof GoodDetailActivity) {

				boolean isfav = ((GoodDetailActivity) context).isIsFav();
				boolean isPurchase = ((GoodDetailActivity) context)
						.isIsPurchase();
				String shopid = ((GoodDetailActivity) context).getShopId();

				String goodsid = Tools.subUrlParams("goods_id=", url);

				Intent intent = new Intent(context,
						GoodIntroductionActivity.class);

				intent.putExtra("goods_id", goodsid);

				intent.putExtra("url", WebUtil.toUrlForFirstPage(url));

				intent.putExtra("shop_id", shopid);
				intent.putExtra("isfav", isfav);
				intent.putExtra("ispurchase", isPurchase);

				((GoodDetailActivity) context).startActivityForResult(intent, GoodDetailActivity.REQUEST_GOOD_INTRODUCTION_1);

				return true;
			}

			return true;
		}
		


		if (WebUtil.isJumpMainPage(lowerUrl)) {
			Intent mallIntent = new Intent(context, MainActivity.class);
			context.startActivity(mallIntent);
			return true;
		}

		// Example: "...?openmode=1" yields "1" and opens WebActivity. A value other than 0, 1 or 2
		// is still reported as handled, with no action.
		if (lowerUrl.contains("openmode=")) {
			// openmode为0、1.2，0为本页打开，1为新页面打开，2为关闭本页
			int start = lowerUrl.indexOf("openmode=") + 9;
			String openmode = lowerUrl.substring(start, start + 1); // 取openmode=后的1个字符

			if (openmode.equals("1")) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
				return true;
			}

			if (openmode.equals("0")) {
				String firstPageUrl = WebUtil.toUrlForFirstPage(url);
				if (webPage != null) {
					webPage.load(firstPageUrl);
				}
				return true;
			}

			if (openmode.equals("2")) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
				return true;
			}

			return true;
		}

		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
		return true;
	}
	/**
	 * 是否链接是跳转网址
	 * @param oldUrl
	 * @param url
	 * @return
	 */
	public static boolean canGotoOther(String oldUrl, String url) {
		boolean result = false;
		url = url.toLowerCase().trim();

		// The match ignores case, so a link equal to the first URL is never intercepted.
		if (oldUrl != null && oldUrl.equalsIgnoreCase(url)) {
			return result;
		}
		for (int i = 0; i < links.length; i++) {
			if (matchesLink(url, links[i])) {
				Log.e("canGotoOther", links[i] + "");
				return true;
			}
		}
		return result;
	}

	private static boolean matchesLink(String url, String link) {
		Uri uri = Uri.parse(url);
		if (link.startsWith("/")) {
			String path = uri.getPath();
			return path != null && path.contains(link);
		}
		String host = uri.getHost();
		return host != null && (host.equals(link) || host.endsWith("." + link));
	}
}
