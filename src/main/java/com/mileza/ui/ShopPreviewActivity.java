/*
 * Shows a shop's page in a WebPage with JavaScript enabled and lets the page and title bar trigger
 * sharing, following and adding goods to the cart. onCreate inflates a reusable layout and, when
 * the intent's "showShare" extra is "yes", shows a full-screen dialog built from it; initView then
 * resolves the shop id, builds the preview and share URLs and loads the page. Both share buttons
 * fetch the shop's name and image while shareShopImage is empty, then open ProShareDialog. share,
 * follow and addToCart are public entry points; ShopInterface is constructed with this activity.
 * Their UI work and the cart reply go through one Handler, whose queue onDestroy clears.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.ProShareDialog;
import com.mileza.fragment.SharePopupWindow;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.ShareUtils;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.BaseWebPage;
import com.mileza.webviewinterface.ShopInterface;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopPreviewActivity extends BaseActivity implements IWeiboHandler.Response {
    private TitleBar shop_preview_titlebar;
    private WebPage webView;
    /**
     * Picks the page file in getShopPreviewUrl: 0 gives shop_two.html, 1 gives shop.html, and any
     * other value gives an empty URL.
     */
    private int sortType = 0;
    private String shopName;
    private String shop_id;
    private String shopImg;
    /**
     * An empty value means the shop's details are not yet known, so each share press requests
     * them; once "shopimg" parses to a non-empty value, later presses open the dialog directly.
     */
    private String shareShopImage = "";
    /**
     * Shared prefix of the preview and share URLs; the page file and a shopid query are appended
     * to it.
     */
    private String shopPreviewUrl = "http://wap.store.example/wap/tmpl/shop/";
    /**
     * Set in initView before the share buttons are bound, so the share dialog reads the computed
     * URL.
     */
    private String shareShopUrl = "";
    private SharePopupWindow sharePopupWindow;
    /**
     * Inflated once in onCreate and reused as the guide dialog's window content.
     */
    private View view;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    /**
     * Example: shopid "12" with sorttype 1 yields the prefix plus "shop.html?shopid=12", passed
     * through WebUtil.toUrlForFirstPage; the empty result for other sort types is still handed to
     * webView.load.
     */
    private String getShopPreviewUrl(String shopid, int sorttype) {
        if (sorttype == 0) {
            return WebUtil.toUrlForFirstPage(shopPreviewUrl + "shop_two.html?shopid=" + shopid);
        } else if (sorttype == 1) {
            return WebUtil.toUrlForFirstPage(shopPreviewUrl + "shop.html?shopid=" + shopid);
        }
        return "";
    }

    /**
     * Always uses shop_two.html whatever sortType is, and skips toUrlForFirstPage, so the shared
     * link can differ from the loaded page.
     */
    private String getShareShopUrl(String shopid) {
        String url = shopPreviewUrl + "shop_two.html?shopid=" + shopid;
        return url;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread building the activity; it runs
     * posted Runnables from share, follow and addToCart, and its handleMessage handles only
     * addToCart replies, whose obj must be a JSONObject.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject object = (JSONObject) msg.obj;
            try {
                // "success" opens a cart dialog; any other status toasts the reply's "message". A
                // missing key throws and is caught below, so nothing is shown.
                if (object.getString("status").equals("success")) {
                    JSONObject jsonObject = null;
                    // The inner catch lets a reply without a "dialog" object fall back to the
                    // built-in dialog text instead of aborting.
                    try {
                        jsonObject = object.getJSONObject("dialog");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObject == null) {
                        DialogSet.showJoinBuyCarDialog(ShopPreviewActivity.this, "加入购物车成功！", "去购物车", "再逛逛");
                    } else {
                        String title = jsonObject.getString("title");
                        String ok = jsonObject.getString("ok");
                        String cancel = jsonObject.getString("cancel");
                        DialogSet.showJoinBuyCarDialog(ShopPreviewActivity.this, title, ok, cancel);
                        // The stored cart count grows only in this branch, where the server sent
                        // its own dialog text; for example a stored 3 becomes 4.
                        int count = SharePerferenceHelper.getCartGoodsCount();
                        count++;
                        SharePerferenceHelper.saveCartGoodsCount(count);
                    }

                } else {
                    String message = object.getString("message");
                    Tools.toastShow(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_preview);
        // Inflated before showYingDao runs because that method installs this view as the dialog's
        // content.
        view = getLayoutInflater().inflate(R.layout.fenxiang_yingdao, null, false);
        // Only the exact string "yes" shows the dialog; a missing extra is null and skipped.
        String showShare = getIntent().getStringExtra("showShare");
        if (showShare != null && showShare.equals("yes")) {
            // Runs before initView, so shop_id and shareShopUrl are still unset here; the dialog's
            // click handler reads them only when tapped.
            showYingDao();
        }
        initView();
    }

    private void showYingDao() {
        // The dialog is shown first; its window's size, content and gravity are set after show().
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
                .create();// 创建对话框
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();// 显示对话框

        Window window = dialog.getWindow();

        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        View shareBtm = view.findViewById(R.id.yingdao_shareId);
        shareBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup-then-share path as the title bar's right button.
                if (TextUtils.isEmpty(shareShopImage)) {
                    // The shop id is appended after WebUtil.toUrl, so toUrl sees only the base
                    // path.
                    String getShopUrl = WebUtil.toUrl("http://api.store.example:8080/getshopname/android/") + getShop_id();
                    IWebCallback shopCallback = new IWebCallback() {
                        @Override
                        public void webCallback(String jsonString) {
                            try {
                                JSONObject shopObj = new JSONObject(jsonString);
                                setShopName(shopObj.getString("shopname"));
                                shareShopImage = shopObj.getString("shopimg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog waits for the shop's name and picture; a failed lookup still opens it.
                            showShopShareDialog();
                        }
                    };
                    // Both callback arguments are the same object, so either one leads to the same
                    // parse-and-show step.
                    WebUtil.sendRequest(getShopUrl, null, shopCallback, shopCallback);
                } else {
                    showShopShareDialog();
                }
                // Dismissed right after the request starts, without waiting for the reply.
                dialog.dismiss();
            }
        });
        window.setContentView(view);
        window.setGravity(Gravity.TOP);
    }

    /** Shows the shop's share dialog, unless the page has closed while the shop's details loaded. */
    private void showShopShareDialog() {
        if (isFinishing()) {
            return;
        }
        ProShareDialog proShareDialog = new ProShareDialog(ShopPreviewActivity.this);
        String title = getShopName();
        // Because the callbacks parse "shopname" before "shopimg", a non-empty shareShopImage set
        // there means the name was set too; after a failed lookup the title can be null.
        String description = "达人开店，好货推荐，货源靠谱，胜过亲友，专业精选，阳光物流，便捷海淘，极速到家！";
        proShareDialog.showShareDialog(title, description, shareShopUrl, shareShopImage, false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    private void initView() {
        shop_preview_titlebar = (TitleBar) findViewById(R.id.shop_preview_titlebar);
        webView = (WebPage) findViewById(R.id.webview_shop_preview);
        shop_preview_titlebar.setEditVisibility(View.GONE);
        shop_preview_titlebar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
        shop_preview_titlebar.setRightVisibity(View.VISIBLE, R.drawable.btn_share);
        // Hides the right-side text so only the share icon shows.
        shop_preview_titlebar.findViewById(R.id.tv_title_right).setVisibility(View.GONE);
        shop_preview_titlebar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopPreviewActivity.this.finish();
            }
        });
        Intent intent = getIntent();
        String shopId = intent.getStringExtra("shopid");
        // Without a "shopid" extra the stored shop id is used; concatenating "" turns the stored
        // value into a String.
        if (TextUtils.isEmpty(shopId)) {
            setShop_id(SharePerferenceHelper.getShopId() + "");
        } else {
            setShop_id(shopId);
        }
        // A missing extra defaults to 0, the shop_two.html page.
        sortType = intent.getIntExtra("sorttype", 0);
        String previewUrl = getShopPreviewUrl(getShop_id(), sortType);

        // JavaScript and both bridges are set up before load, so page scripts can reach
        // "shopInterface" and "mallInterface" from the start.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ShopInterface(this, ShopPreviewActivity.this), "shopInterface");
        webView.addJavascriptInterface(new WebInterface(this, webView), "mallInterface");
        webView.setOnReceivedTitleListener(new BaseWebPage.OnReceivedTitleListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the title bar text.
                shop_preview_titlebar.setTextVisibility(title, View.VISIBLE);
            }
        });
        // Computed before the share button is bound, so its handler always sees this URL.
        shareShopUrl = getShareShopUrl(getShop_id());
        Log.e("aaaaaaaaaaaaaaa", "shopid=" + getShop_id() + " sorttype=" + sortType);
        webView.load(previewUrl);

        shop_preview_titlebar.bindRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logic as the guide dialog's share button, without a dialog to dismiss.
                if (TextUtils.isEmpty(shareShopImage)) {
                    String getShopUrl = WebUtil.toUrl("http://api.store.example:8080/getshopname/android/") + getShop_id();
                    IWebCallback shopCallback = new IWebCallback() {
                        @Override
                        public void webCallback(String jsonString) {
                            try {
                                JSONObject shopObj = new JSONObject(jsonString);
                                setShopName(shopObj.getString("shopname"));
                                shareShopImage = shopObj.getString("shopimg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog waits for the shop's name and picture; a failed lookup still opens it.
                            showShopShareDialog();
                        }
                    };
                    WebUtil.sendRequest(getShopUrl, null, shopCallback, shopCallback);
                } else {
                    showShopShareDialog();
                }
            }
        });
    }

    /**
     * Posting to the handler moves the popup work onto the handler's thread, so this can be called
     * from a non-UI thread. The popup and its listener are built only on the first call, so that
     * listener keeps the first call's URL, image and goods name.
     */
    public void share(final String shopgoodsurl, final String goodsid, final String shopid, final String imageurl, final String goodsName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sharePopupWindow == null) {
                    // The share SDKs are initialised once, together with the popup.
                    ShareUtils.initWeixinShare(ShopPreviewActivity.this);
                    ShareUtils.initSinaShare(ShopPreviewActivity.this);
                    sharePopupWindow = new SharePopupWindow(ShopPreviewActivity.this, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            File file = new File("/sdcard/mileza/", "share.jpg");
                            BitmapFactory.decodeFile(file.getPath());
                            String title = "最潮爆品" + goodsName + "，快快来抢购啦！";
                            // The tapped button picks the target: two Weixin scenes or Sina; any
                            // other id does nothing.
                            switch (v.getId()) {
                                case R.id.ib_share_weixin:
                                    ShareUtils.shareToWeixin(ShareUtils.WEIXIN_FRIEND, title, "我在鲜LIFE发现了一个不错的商品，赶快来看看吧。", shopgoodsurl, imageurl, false);
                                    break;
                                case R.id.ib_share_pengyouquan:
                                    ShareUtils.shareToWeixin(ShareUtils.WEIXIN_CIRCLE, title, "我在鲜LIFE发现了一个不错的商品，赶快来看看吧。", shopgoodsurl, imageurl, false);
                                    break;
                                case R.id.ib_share_sina:
                                    ShareUtils.sendMessage(ShopPreviewActivity.this, title, imageurl, shopgoodsurl, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }

                // Prevents showing the popup a second time while it is open.
                if (!sharePopupWindow.isShowing()) {
                    sharePopupWindow.showAtLocation((View) findViewById(R.id.shop_preview_main), -1, 0, 0);
                }
            }
        });
    }

    /**
     * Without a stored token this opens LoginActivity and sends nothing; otherwise it calls the
     * add-favorites endpoint with the shop and goods ids.
     */
    public void follow(String goodsid, String shopid) {
        String token = SharePerferenceHelper.getToken();
        if (TextUtils.isEmpty(token)) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        } else {
            StringBuffer addFavoriteUrl = new StringBuffer();
            // The token is appended after WebUtil.toUrl, like the other endpoints here.
            addFavoriteUrl.append(WebUtil.toUrl("http://api.store.example:8080/addfavorites/android/") + SharePerferenceHelper.getToken());
            // 加入关注，末尾的 1 为点亮
            String url = "/" + shopid + "|" + goodsid + "/1";
            // Example: shopid "5" and goodsid "9" give "/5|9/1" after the token.
            addFavoriteUrl.append(url);

            String followUrl = addFavoriteUrl.toString();
            WebUtil.sendRequest(followUrl, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    try {
                        JSONObject favoriteResult = new JSONObject(jsonString);
                        // A reply without "success" throws and is caught, so no toast appears.
                        boolean success = favoriteResult.getBoolean("success");
                        if (success) {
                            // Toasts are posted to the handler so they run on its thread whatever
                            // thread the callback uses.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Tools.toastShow("关注成功");
                                }
                            });
                        } else {
                            final String message = favoriteResult.getString("message");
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
    }

    /**
     * Parsing comes first: a null or non-numeric id throws NumberFormatException, caught at the
     * end, so no request is sent.
     */
    public void addToCart(final String goodsid, final String shopid) {

        final String token = SharePerferenceHelper.getToken();
        final String appid = SharePerferenceHelper.getAppId();
        try {
            final long sid = Long.parseLong(shopid);
            final int goodId = Integer.parseInt(goodsid);
            // The JSON body is built and the POST started from the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("usertoken", token);
                        jsonObject.put("appid", appid);
                        jsonObject.put("goodid", goodId);
                        jsonObject.put("shopid", sid);
                        // Each call adds a single unit.
                        jsonObject.put("count", 1);
                        String addCartUrl = WebUtil.toUrl("http://api.store.example:8080/addtocart/android/");

                        WebUtil.PostRequest(addCartUrl, jsonObject, new IWebCallback() {
                            @Override
                            public void webCallback(String jsonString) {
                                try {
                                    JSONObject object = new JSONObject(jsonString);
                                    // The parsed reply goes to handleMessage as msg.obj; an
                                    // unparseable reply is dropped here.
                                    Message message = new Message();
                                    message.obj = object;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Three response codes map to the success, cancel and failure toasts; any other code shows
        // nothing.
        switch (baseResponse.errCode) {
            case 0:
                Tools.toastShow("分享成功");
                break;
            case 1:
                Tools.toastShow("分享取消");
                break;
            case 2:
                Tools.toastShow("分享失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(handler.getLooper().getThread());

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
        handler.removeCallbacks(handler.getLooper().getThread());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending Runnable and Message, so work queued before
        // destruction does not run against this finished activity.
        handler.removeCallbacksAndMessages(null);
    }
}
