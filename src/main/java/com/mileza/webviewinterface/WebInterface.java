/*
 * Bridges JavaScript in a WebPage to native shop actions: adding to the cart, adding goods to the
 * user's shop, following goods, sharing goods or shops, opening chat and refreshing the cart
 * count. Each @JavascriptInterface method forwards to a private event method, and some first pass
 * through isLogin. The event methods send a request through WebUtil with the stored token. On
 * reply they parse the JSON and report back with toasts and by calling JavaScript functions on the
 * page. The shared main-looper handler carries add-to-cart replies and posts or delays the UI work
 * of the other replies.
 */
package com.mileza.webviewinterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.mileza.R;
import com.mileza.fragment.BelowBanner;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.ProShareDialog;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.PersonalChatActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebInterface {
	/**
	 * Page that receives the JavaScript callbacks (setCartNum, addToShopSuccessCallback,
	 * favGoodsSuccessCallback) once replies arrive.
	 */
	private WebPage webView;
	private Context context;
	/**
	 * Message code the add-to-cart reply is sent under; handleMessage switches on it.
	 */
	private final int ADD_TO_CART=0;
	/**
	 * Ends in "?" so getShareShopUrl can append the query directly; it is public and non-final, so
	 * changing it changes every shared shop link.
	 */
	public String shopPreviewUrl = "http://wapapp.shop.example/wap/tmpl/shop/shop_two.html?";
	
	/**
	 * The constructor does no checks. getcartnum casts context to FragmentActivity and the share
	 * dialogs cast it to Activity, so any other Context makes those paths fail.
	 */
	public WebInterface(Context context,WebPage webView) {
		this.context = context;
		this.webView=webView;
	}
	
	//分享商店的url
	private String getShareShopUrl(String shopid) {
		// For shopid "12" this returns the preview base followed by "shopid=12"; shopid is
		// appended unencoded.
		return shopPreviewUrl + "shopid=" + shopid;
	}
	// 加入购物车
	@JavascriptInterface
	public void addToCart(String product_id, int shop_id, int count) {
		// Unlike addToShop and favGoods, this path has no isLogin gate; the token is sent as
		// stored.
		addToCartEvent(product_id, shop_id, count);
	}
	// 发信息
	@JavascriptInterface
	public void sendMessage(String id, String name) {
			Intent intent = new Intent(context, PersonalChatActivity.class);
			intent.putExtra("chartid", id);
			intent.putExtra("chartName", name);
			context.startActivity(intent);
	}

	// 加入我的店铺
	@JavascriptInterface
	public void addToShop(String goodsid) {
		// When there is no token, isLogin opens the login screen and this request is dropped, not
		// resumed, so the page must call again after login.
		if (isLogin()) {
			addToShopEvent(goodsid);
		}
	}

	// 关注商品
	@JavascriptInterface
	public void favGoods(String goodsid, String shopid, boolean isfav) {
		if (isLogin()) {
			favGoodsEvent(goodsid, shopid, isfav);
		}
	}

	// 分享商品
	@JavascriptInterface
	public void shareGoods(String goodsid, String shopid, String goodsname,
			String goodsShowImage, String positionUrl) {
		shareGoodsEvent(goodsid, shopid, goodsname, goodsShowImage, positionUrl);
	}

	// 分享店铺
	@JavascriptInterface
	public void shareShop(String shopid) {
		shareShopEvent(shopid);
	}
	//得到购物车数量
	@JavascriptInterface
	public void getcartnum() {
		try {
			// Finds the banner fragment by R.id.fg_banner in the hosting activity. A wrong context
			// type or a missing fragment throws here, and the catch only prints the error.
			FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
			BelowBanner belowBanner = (BelowBanner) manager.findFragmentById(R.id.fg_banner);
			belowBanner.getCartNum();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 是否登陆
	 */
	private boolean isLogin() {
		// Returns true when a token is stored. With an empty or null token it starts LoginActivity
		// as a side effect and returns false.
		boolean status = true;
		String token = SharePerferenceHelper.getToken();
		if (TextUtils.isEmpty(token)) {
			Intent intent_login = new Intent(context, LoginActivity.class);
			context.startActivity(intent_login);
			status = false;
		}
		return status;
	}

	// 加入购物车事件
	private void addToCartEvent(String product_id, int shop_id, int count) {
		try {
			// The request body carries the stored token and app id plus the goods, shop and count;
			// shop_id and count go in as JSON numbers.
			JSONObject obj = new JSONObject();
			obj.put("usertoken", SharePerferenceHelper.getToken());
			obj.put("appid", SharePerferenceHelper.getAppId());
			obj.put("goodid", product_id);
			obj.put("shopid", shop_id);
			obj.put("count", count);
			String addcartUrl = WebUtil
					.toUrl("http://apprestful.shop.example:8080/addtocart/android/");
			// The reply is parsed and handed to the main-looper handler as ADD_TO_CART, so all UI
			// work happens there. A reply that is not valid JSON is printed and dropped.
			WebUtil.PostRequest(addcartUrl, obj, new IWebCallback() {
				@Override
				public void webCallback(String callBackJson) {
					try {
						JSONObject obj = new JSONObject(callBackJson);
						Message msg = Message.obtain();
						msg.what = ADD_TO_CART;
						msg.obj = obj;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Bound to the main looper, so handleMessage and every runnable posted by the callbacks run on
	 * the UI thread, whatever thread sent them.
	 */
	private Handler handler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_TO_CART:
				try {
					JSONObject obj = (JSONObject) msg.obj;
					String status = obj.getString("status");
					if (status.equals("success")) {
						// The pre-increment makes the saved count and the value sent to setCartNum
						// the same: a stored 3 is saved as 4 and the page receives "4".
						int cartNum = SharePerferenceHelper.getCartGoodsCount();
						SharePerferenceHelper.saveCartGoodsCount(++cartNum);
						// 更新页面的购物车数量
						webView.invokeJavascript("setCartNum", new String[]{""+cartNum}, false);
						
						// "dialog" is optional. When it is absent, getJSONObject throws, dialog
						// stays null and the "message" text is toasted. When it is present,
						// "title", "ok" and "cancel" must all exist, or the outer catch swallows
						// the failure after the count was already bumped.
						JSONObject dialog = null;
						try {
							dialog = obj.getJSONObject("dialog");
						} catch (JSONException e) {
							//没有dialog，吐司提示
							e.printStackTrace();
						}
						if (dialog==null) {
							try {
								String tost = obj.getString("message");
								Tools.toastShow(tost);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							String title = dialog.getString("title");
							String btnOK = dialog.getString("ok");
							String btnCancel = dialog.getString("cancel");
							DialogSet.showJoinBuyCarDialog(context,title, btnOK, btnCancel);
						}
					} else {
						String message = obj.getString("message");
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	// 加入店铺事件
	public void addToShopEvent(final String goodsid) {
		String reason = "";
		if (TextUtils.isEmpty(reason))
			reason = "null";
		String url = null;
		try {
			// Path segments are token, goodsid and reason in that order; only reason is
			// URL-encoded. If building fails, url stays null.
			url = WebUtil.toUrl("http://apprestful.shop.example:8080/addtomyshop/android/")
					+ SharePerferenceHelper.getToken()
					+ "/"
					+ goodsid
					+ "/"
					+ URLEncoder.encode(reason, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		WebUtil.sendRequest(url, new IWebCallback() {
			@Override
			public void webCallback(String callBackjson) {
				try {
					JSONObject joinShopObj = new JSONObject(callBackjson);
					boolean isSuccess = joinShopObj.getBoolean("success");
					// On success the purchase is recorded at once through WebUtil.addPurchases.
					// The page callback and toast then run on the UI thread after a 1000 ms delay.
					if (isSuccess) {
						WebUtil.addPurchases(context, goodsid);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								webView.invokeJavascript("addToShopSuccessCallback", new String[]{goodsid}, false);
								Tools.toastShow("添加成功");
							}
						}, 1000);
					} else {
						// Failure text is read from "msg" here, while the favorite replies use
						// "message".
						final String msg = joinShopObj.getString("msg");
						handler.post(new Runnable() {
							@Override
							public void run() {
								Tools.toastShow(msg);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 分享商品事件
	private void shareGoodsEvent(final String goodsid, final String shopid,
			final String goodsname, final String goodsShowImage,
			final String positionUrl) {
		// Looks up the shop's name and image by shopid first, because the share dialog needs both;
		// the dialog opens only when the reply parses.
		String url = WebUtil
				.toUrl("http://apprestful.shop.example:8080/getshopname/android/")
				+ shopid;
		WebUtil.sendRequest(url, new IWebCallback() {
			String shareImageUrl;
			String shopName;

			@Override
			public void webCallback(String callBackjson) {
				try {
					JSONObject shopObj = new JSONObject(callBackjson);
					shopName = shopObj.getString("shopname");
					shareImageUrl = shopObj.getString("shopimg");
					// The shared image is the shop's "shopimg" from the reply, not the goods image
					// passed in by the page.
					showShareGoodsDialog(shopid, shopName, goodsid, goodsname,
							shareImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showShareGoodsDialog(String shopid, String shopName,
			String goodsid, String goodsname, String shareImageUrl) {
		ProShareDialog proShareDialog = new ProShareDialog(
				(Activity) context);
		String dxText = "最潮爆品" + goodsname + "，快快来抢购啦！";
		// Shop id "0" replaces the server's shop name with a fixed name in the description.
		if (shopid.equals("0")) {
			shopName = "鲜LIFE";
		}
		String description = "我在" + shopName + "发现了一个不错的商品，赶快来看看吧。";
		String desc_url = GoodDetailActivity.getShareGoodDetail(goodsid,
				shopid);
		proShareDialog.showShareDialog(dxText, description, desc_url,
				shareImageUrl, true);
	}

	// 分享店铺事件
	private void shareShopEvent(final String shopid) {
		// Makes the same shop-name lookup as shareGoodsEvent, then builds the dialog from the
		// name, the image and the preview link.
		String url = WebUtil
				.toUrl("http://apprestful.shop.example:8080/getshopname/android/")
				+ shopid;
		WebUtil.sendRequest(url, new IWebCallback() {
			String shareImageUrl;
			String shopName;

			@Override
			public void webCallback(String callBackjson) {
				try {
					JSONObject shopObj = new JSONObject(callBackjson);
					shopName = shopObj.getString("shopname");
					shareImageUrl = shopObj.getString("shopimg");
					showShareShopDialog(shopName, shopid, shareImageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showShareShopDialog(String shopName, String shopid,
			String shareImageUrl) {
		ProShareDialog proShareDialog = new ProShareDialog(
				(Activity) context);
		String dxText = shopName;
		String description = "达人开店，好货推荐，货源靠谱，胜过亲友，专业精选，阳光物流，便捷海淘，极速到家！";
		proShareDialog.showShareDialog(dxText, description,
				getShareShopUrl(shopid), shareImageUrl, false);
	}

	// 关注和取消关注事件
	private void favGoodsEvent(String goodsid, String shopid, boolean isfav) {
		// isfav true follows the goods and false unfollows; both paths answer the page through
		// favGoodsSuccessCallback.
		if (isfav) {
			addFavorite(goodsid, shopid);
		} else {
			cancleFavorite(goodsid);
		}
	}

	/**
	 * 收藏
	 * 
	 * @param goodsid
	 * @param shopid
	 */
	private void addFavorite(final String goodsid, String shopid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", goodsid);
		map.put("type", "0");
		// WebUtil.toUrl turns the parameter map into a request URL for NODEJS_MODULE, so no value
		// is concatenated by hand here.
		String url = WebUtil.toUrl("addfavorites", WebUtil.NODEJS_MODULE, map);
		WebUtil.sendRequest(url, new IWebCallback() {
			@Override
			public void webCallback(String callBackjson) {
				try {
					JSONObject favoriteObj = new JSONObject(callBackjson);
					boolean isSucess = favoriteObj.getBoolean("success");
					if (isSucess) {
						// After a 1000 ms delay on the UI thread, the goods is recorded locally,
						// favGoodsSuccessCallback receives (goodsid, "true") and a toast is shown.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								WebUtil.addCollected(goodsid);
								webView.invokeJavascript("favGoodsSuccessCallback", new String[]{goodsid, "true"}, false);
								Tools.toastShow("关注成功");
							}
						}, 1000);

					} else {
						final String message = favoriteObj.getString("message");
						handler.post(new Runnable() {
							@Override
							public void run() {
								Tools.toastShow(message);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void cancleFavorite(final String goodsid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharePerferenceHelper.getToken());
		map.put("goodsid", goodsid);
		String url = WebUtil.toUrl("removefavgoods", WebUtil.NODEJS_MODULE,
				map);
		WebUtil.sendRequest(url, new IWebCallback() {
			@Override
			public void webCallback(String callBackjson) {
				try {
					JSONObject removeObj = new JSONObject(callBackjson);
					boolean isSucess = removeObj.getBoolean("success");
					if (isSucess) {
						// Unlike addFavorite, this updates the local record, the page and the
						// toast straight from the callback, with no handler post or delay; the
						// page receives (goodsid, "false").
						WebUtil.removeCollected(goodsid);
						webView.invokeJavascript("favGoodsSuccessCallback", new String[]{goodsid, "false"}, false);
						Tools.toastShow("取消关注成功");
					} else {
						String message = removeObj.getString("message");
						Tools.toastShow(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 增加购买过的商品
	 * 
	 * @param goodsid
	 */
	private void addPurchases(String goodsid) {
		// Purchases are kept as one string holding a list. An empty value starts a new one-item
		// list, and an existing value is parsed, appended to and saved via List.toString. A
		// goodsid already present is added again.
		String purchases = SharePerferenceHelper.getPurchases();
		if (!TextUtils.isEmpty(purchases)) {
			try {
				List<String> purchList = FastjsonTools.toJsonArray(purchases,
						String.class);
				purchList.add(goodsid);
				SharePerferenceHelper.savePurchases(purchList.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			List<String> purchList = new ArrayList<String>();
			purchList.add(goodsid);
			SharePerferenceHelper.savePurchases(purchList.toString());
		}
	}
}
