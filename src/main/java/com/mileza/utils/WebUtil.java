/*
 * Builds request addresses for the app's API and web pages, sends GET and POST requests through
 * HttpRequestUtil with the results adapted to IWebCallback, and sizes list and grid views to their
 * content. It also keeps the user's attention and purchase id lists in SharePerferenceHelper as
 * JSON arrays. API addresses are API_HOST, then a module file, then op and the encoded parameters.
 * Every send method passes its extra query through withQuery and its callbacks through listener.
 * requestForAttentionAndPurchases fills the stored lists, which the add and remove methods then
 * edit.
 */
package com.mileza.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.http.HttpRequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 网络请求：接口地址的拼接，GET/POST请求，以及本地的关注、进货记录
 */
public class WebUtil {

	/** 接口服务器 */
	public static final String API_HOST = "http://api.shop.example/app/";
	/** 手机网页 */
	public static final String WAP_HOST = "http://wap.shop.example/wap/tmpl/";

	/**
	 * Module file names: the script part of an API address, passed as the module argument of
	 * toUrl.
	 */
	public static final String NODEJS_MODULE = "nodejs.php";
	public static final String MESSAGE_BOX_MODULE = "messagebox.php";
	public static final String MESSAGECENTER_MODULE = "messagecenter.php";
	public static final String SHELVE_MANAGE_MODULE = "shelvemanage.php";
	public static final String MYINCOME_MODULE = "myincome.php";
	public static final String FIND_GOODS_MODULE = "findgoods.php";
	public static final String YUN_MODULE = "yun.php";
	public static final String MODULE_XUNXIAN = "xunxian.php";
	public static final String AUTHORIZE = "authorize.php";
	/** 店铺装修 */
	public static final String DECORATE_MODULE = "decorate.php";

	/**
	 * Op values, passed as the op argument of toUrl together with a matching module.
	 */
	public static final String FITMENT_USE = "usedecorate";
	public static final String SHELVE_MANAGE_MYSHOP_ITEMS = "myshopitems";
	public static final String SHELVE_MANAGE_EDITMYSHOPITEMS = "editmyshopitems";
	public static final String SHELVE_MANAGE_SHOPGOODSSTATE = "shopgoodsstate";
	public static final String SHELVE_MANAGE_REMOVEGOOD_FROM_MYSHOP = "removegoodfrommyshop";
	public static final String SHELVE_MANAGE_SETGOODSTOP = "setgoodstop";
	public static final String SHELVE_MANAGE_EDITMYSHOPRECOMTEXT = "editmyshoprecomtext";
	public static final String SHELVE_MANAGE_REMOVESHOPGOODSIAMGE = "removeshopgoodsimage";

	/** 完整地址原样使用 */
	public static String toUrl(String url) {
		return url;
	}

	/** 接口地址：模块 + op + 参数 */
	public static String toUrl(String op, String module, Map<String, String> params) {
		// For example, op "myshopitems" with SHELVE_MANAGE_MODULE and {page=1} gives API_HOST +
		// "shelvemanage.php?op=myshopitems&page=1".
		return withQuery(API_HOST + module + "?op=" + op, params);
	}

	private static String withQuery(String url, Map<String, String> params) {
		StringBuilder builder = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Uses '?' only while the builder has none yet, so this works both on bare
				// addresses and on ones that already carry a query. Keys are appended as given and
				// only values are encoded; the order follows the map's iteration order.
				builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
						.append(encode(entry.getValue()));
			}
		}
		return builder.toString();
	}

	/** 网页地址加上app的标识：apptype、appid、token（token在最后，网页界面按登录状态补上或去掉它） */
	public static String toUrlForFirstPage(String url) {
		// The token is appended even when empty, which leaves "token=" with no value.
		return url + (url.contains("?") ? "&" : "?") + "apptype=android&appid="
				+ SharePerferenceHelper.getAppId() + "&token=" + SharePerferenceHelper.getToken();
	}

	/** 店铺二维码的链接 */
	public static String toUrlForQR(String shopId) {
		// shopId is appended without encoding.
		return WAP_HOST + "shop/shop.html?shopid=" + shopId;
	}

	/** 是否是商城首页 */
	public static boolean isJumpMainPage(String url) {
		String path = Uri.parse(url).getPath();
		// Only the path is compared, so the host, query and fragment are ignored; for example
		// /wap/index.html?x=1 matches.
		return path != null && (path.equals("/wap") || path.equals("/wap/") || path.equals("/wap/index.html"));
	}

	/** 结束时间（秒数或yyyy-MM-dd HH:mm:ss）距现在的毫秒数 */
	public static long toLongTime(String endtime) {
		long end;
		try {
			// Digits are read as seconds since the epoch and converted to milliseconds; anything
			// else falls through to the date format.
			end = Long.parseLong(endtime.trim()) * 1000;
		} catch (NumberFormatException e) {
			try {
				// Parsed in the device's default time zone.
				end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endtime).getTime();
			} catch (Exception e1) {
				return 0;
			}
		}
		// An end time in the past gives 0, never a negative value; an end 90 s away returns about
		// 90000.
		return Math.max(0, end - System.currentTimeMillis());
	}

	/** 回复是success为true的对象，或者是列表（列表形式的回复即为成功） */
	public static boolean isSuccessCallback(String jsonString) {
		try {
			// Any reply starting with '[' counts as success without further parsing, while a null
			// or malformed reply is caught and gives false.
			if (jsonString.trim().startsWith("[")) {
				return true;
			}
			// optBoolean gives false when "success" is missing or cannot be read as a boolean.
			return new JSONObject(jsonString).optBoolean("success");
		} catch (Exception e) {
			return false;
		}
	}

	public static void sendRequest(String url, IWebCallback callback) {
		sendRequest(url, null, callback, null);
	}

	public static void sendRequest(String url, Map<String, String> query, IWebCallback callback) {
		sendRequest(url, query, callback, null);
	}

	/** GET请求，query为追加到地址上的参数；成功（200）回调success，失败回调failure */
	public static void sendRequest(String url, Map<String, String> query, IWebCallback success,
			IWebCallback failure) {
		HttpRequestUtil.requestByGet(withQuery(url, query), listener(success, failure));
	}

	public static void sendRequestForPost(String url, Map<String, String> params, IWebCallback success,
			IWebCallback failure) {
		sendRequestForPost(url, null, params, success, failure);
	}

	/** POST请求，query为追加到地址上的参数，params以表单提交 */
	public static void sendRequestForPost(String url, Map<String, String> query,
			Map<String, String> params, IWebCallback success, IWebCallback failure) {
		// An empty map is sent in place of null, so HttpRequestUtil always gets a form map.
		HttpRequestUtil.requestByPost(withQuery(url, query),
				params == null ? new HashMap<String, String>() : params, listener(success, failure));
	}

	/** POST请求，参数以json提交 */
	public static void PostRequest(String url, JSONObject json, IWebCallback callback) {
		// Only the success callback is wired, so failures and errors call nothing; json must not
		// be null.
		HttpRequestUtil.requestByPost(url, json.toString(), listener(callback, null));
	}

	private static HttpRequestUtil.OnRequestResultListener listener(final IWebCallback success,
			final IWebCallback failure) {
		return new HttpRequestUtil.OnRequestResultListener() {
			@Override
			public Object parseData(String dataString) {
				// Passes the raw string through unparsed, so onRequestSuccessed receives a String
				// and the cast below holds.
				return dataString;
			}

			@Override
			public void onRequestSuccessed(Object object) {
				if (success != null) {
					success.webCallback((String) object);
				}
			}

			@Override
			public void onRequestFailed(int statusCode, Object error) {
				if (failure != null) {
					// failure receives the HTTP status as text, such as "404", and the error
					// object is dropped.
					failure.webCallback(String.valueOf(statusCode));
				}
			}

			@Override
			public void onError() {
				if (failure != null) {
					// Errors that have no status reach failure as an empty string.
					failure.webCallback("");
				}
			}
		};
	}

	/** 请求用户的关注（收藏的商品）和进货（店铺商品）记录以及店铺状态，存到本地 */
	public static void requestForAttentionAndPurchases(Context context, String token,
			final IWebCallback success, final IWebCallback failure) {
		// Returns without calling either callback when the token is empty.
		if (TextUtils.isEmpty(token)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// This wrapper is the success callback of the GET, and the outer failure is passed
		// straight through for transport errors.
		sendRequest(toUrl("attentionandpurchases", NODEJS_MODULE, params), null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject object = new JSONObject(jsonString);
					// A reply with success false is thrown as an exception, so the same catch
					// reports it to failure along with the raw reply.
					if (!object.getBoolean("success")) {
						throw new Exception(object.optString("message"));
					}
					// The values are saved one at a time, so if a later field is missing, the
					// earlier ones stay saved and failure is still called.
					SharePerferenceHelper.saveAttentions(object.getJSONArray("attention").toString());
					SharePerferenceHelper.savePurchases(object.getJSONArray("purchases").toString());
					SharePerferenceHelper.saveOpened(object.getBoolean("opened"));
					// optLong stores 0 when shopid is absent.
					SharePerferenceHelper.saveShopId(object.optLong("shopid"));
				} catch (Exception e) {
					e.printStackTrace();
					if (failure != null) {
						failure.webCallback(jsonString);
					}
					return;
				}
				// Reached only after all four values are stored.
				if (success != null) {
					success.webCallback(jsonString);
				}
			}
		}, failure);
	}

	public static void addCollected(String goodsid) {
		List<String> ids = ids(SharePerferenceHelper.getAttentions());
		// Appends without checking, so an id that is already present is stored twice, and remove
		// then drops only its first copy.
		ids.add(goodsid);
		SharePerferenceHelper.saveAttentions(JSON.toJSONString(ids));
	}

	public static void removeCollected(String goodsid) {
		List<String> ids = ids(SharePerferenceHelper.getAttentions());
		ids.remove(goodsid);
		SharePerferenceHelper.saveAttentions(JSON.toJSONString(ids));
	}

	public static void addPurchases(Context context, String goodsid) {
		List<String> ids = ids(SharePerferenceHelper.getPurchases());
		ids.add(goodsid);
		SharePerferenceHelper.savePurchases(JSON.toJSONString(ids));
	}

	public static void removePurchases(Context context, String goodsid) {
		List<String> ids = ids(SharePerferenceHelper.getPurchases());
		ids.remove(goodsid);
		SharePerferenceHelper.savePurchases(JSON.toJSONString(ids));
	}

	public static void removePurchases(Context context, Set<String> goodsids) {
		List<String> ids = ids(SharePerferenceHelper.getPurchases());
		// removeAll drops every copy of each id in the set.
		ids.removeAll(goodsids);
		SharePerferenceHelper.savePurchases(JSON.toJSONString(ids));
	}

	private static List<String> ids(String json) {
		List<String> ids = new ArrayList<String>();
		if (!TextUtils.isEmpty(json)) {
			// Empty or absent stored text gives an empty list that can still be edited.
			ids.addAll(JSON.parseArray(json, String.class));
		}
		return ids;
	}

	/** ListView放在ScrollView中时，按子项的高度设置ListView的高度 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) measures with no size limit, because a 0 spec means UNSPECIFIED. Each
			// item is built fresh through getView, without reuse.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds count - 1 dividers, so three 50 px items with 2 px dividers give 154.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static void setPullToRefreshListViewHeightBasedOnChildren(PullToRefreshListView listView) {
		setListViewHeightBasedOnChildren(listView.getRefreshableView());
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The outer pull-to-refresh view takes the inner list's new height, so both end up the
		// same size.
		params.height = listView.getRefreshableView().getLayoutParams().height;
		listView.setLayoutParams(params);
	}

	public static void setPullToRefreshGridViewHeightBaseOnChildren(PullToRefreshGridView gridView) {
		GridView grid = gridView.getRefreshableView();
		ListAdapter adapter = grid.getAdapter();
		if (adapter == null) {
			return;
		}
		// Keeps the loop step positive when getNumColumns reports 0 or AUTO_FIT (-1) before
		// layout.
		int columns = Math.max(1, grid.getNumColumns());
		int height = 0;
		// Measures only the first item of each row, so 7 items in 3 columns measure items 0, 3 and
		// 6 as 3 rows. Vertical spacing and padding are not added.
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, grid);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = height;
		gridView.setLayoutParams(params);
	}

	private static String encode(String value) {
		try {
			// A null value is encoded as an empty string, and spaces become '+' as in form
			// encoding.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
