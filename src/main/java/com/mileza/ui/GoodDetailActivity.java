/*
 * Shows one goods item as a web page, with a native footer for favoriting, adding to cart and
 * stocking the item into the user's own shop, plus a title bar with back and share buttons.
 * onCreate builds the views and starts asynchronous lookups for the goods name, the sold-out and
 * delisted flags, the favorite state and the stock state. It then registers a cart-count broadcast
 * receiver and loads the page. Each server callback writes shared fields such as isFav,
 * isPurchase, sellout_state and cantSell_state and restyles the matching button. The static URL
 * builders add version, app id, token and timestamp for in-app loading, while the share URL leaves
 * them out.
 */
package com.mileza.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.application.CustomApplication;
import com.mileza.fragment.BadgeView;
import com.mileza.fragment.DialogSet;
import com.mileza.fragment.ProShareDialog;
import com.mileza.fragment.SharePopupWindow;
import com.mileza.fragment.TitleBar;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.MyAnimationUtils;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;
import com.mileza.webviewinterface.BaseWebPage;
import com.mileza.webviewinterface.WebInterface;
import com.mileza.webviewinterface.WebPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity {
    private MyRefreshCarBroadcastReceiver myRefreshCarBroadcastReceiver;

    /**
     * 选择商品结果
     */
    static final public int REQUEST_GOOD_INTRODUCTION_1 = 0;
    /**
     * Read once when the class is initialised, so every URL built here carries the app id stored
     * at that moment.
     */
    private static String appid = SharePerferenceHelper.getAppId();
    /**
     * 商品详情页
     */
    public static String goodDetailTemp = "http://wap.shop.example"
            + "/wap/tmpl/product_detail.html?goods_id=";
    /**
     * 购物车 URL
     */
    public static String cartUrlTemp = "http://wap.shop.example"
            + "/wap/tmpl/cart_list.html";
    /**
     * The template has no query string, so getOrderUrl starts its parameters with "?".
     */
    public static String orderUrlTemp = "http://wap.shop.example"
            + "/wap/tmpl/order/buy_step1.html";
    // 支付
    private static String pay = "http://wap.shop.example"
            + "/wap/tmpl/order/pay.html?key={key}&pay_sn={pay_sn}&code={code}&token="
            + SharePerferenceHelper.getToken();
    /**
     * Extra key under which callers pass the goods id that initView reads.
     */
    public static String param_good_id = "param_good_id";
    public static String param_good_title = "title";
    /**
     * urls is what the WebPage loads and shareGoodsUrl is what the share dialog sends; loadUrl
     * sets both, and both stay empty when neither a url nor a goods id extra was given.
     */
    private String urls = "";
    private String shareGoodsUrl = "";

    private BadgeView badgeView;
    private SharePopupWindow sharePopupWindow;
    private TitleBar titleBar;
    private WebPage webview_goods_detail;
    private LinearLayout rl_foot_banner;
    private ImageButton ib_go_buy, ib_go_like;
    private Button join_buy,stock;
    /**
     * goodsId and sUrl come straight from the intent extras; shopId is normalised in initView, to
     * "0" when the extra is missing.
     */
    private String goodsId = "";
    private String sUrl = "";
    private String shopId = "";

    private String goodsName = "";
    private String shopName = "";
    private String goodsImg;
    private boolean isFav;
    /**
     * Both flags stay false until the goods lookup returns, so until then sharing and the footer
     * buttons behave as for a sellable item.
     */
    private boolean sellout_state;
    private boolean cantSell_state;
    /**
     * True once the item is known to be stocked into the user's shop, either from
     * Tools.judgeGoodids, a successful add-to-shop call or an activity result.
     */
    private boolean isPurchase;
    /**
     * Filled from the "goodsimg" field of the goods lookup and passed to the share dialog as the
     * thumbnail URL.
     */
    private String shareImageUrl="";

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Returns shopName, which only the "getgoodsandshopname" response fills, so it stays empty for
     * platform goods with shop id "0".
     */
    public String getShopMame() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    /**
     * The template already ends in "goods_id=", so the other parameters join with "&"; for ("12",
     * "0") the result is the template, then
     * "12&shopid=0&appversion=…&apptype=android&appid=…&token=…&ts=" and the current milliseconds,
     * making every call produce a distinct URL.
     */
    public static String getGoodDetail(String goods_id, String shopid) {

        return goodDetailTemp + goods_id + "&shopid=" + shopid
                + "&appversion=" +
                Tools.getVersionForWeb(CustomApplication.Instance)+ "&apptype=android" + "&appid=" + appid
                + "&token="
                + SharePerferenceHelper.getToken() + "&ts="
                + System.currentTimeMillis();
    }

    /***
     * 需要分享的商品页，不带 token、appversion、ts 等
     */
    public static String getShareGoodDetail(String goods_id, String shopid) {
        // An empty or "0" shop id marks a platform item, so ("12", "0") gives the template plus
        // "12", while ("12", "7") gives the template plus "12&shopid=7".
        if (TextUtils.isEmpty(shopid) || shopid.equals("0")) {
            return goodDetailTemp + goods_id;
        }
        return goodDetailTemp + goods_id + "&shopid=" + shopid;
    }

    /**
     * Built at call time, so the token and timestamp are current whenever the cart button is
     * pressed.
     */
    public static String getCartUrl() {
        return cartUrlTemp + "?appversion=" +
                Tools.getVersionForWeb(CustomApplication.Instance)+ "&apptype=android" + "&appid=" + appid + "&token="
                + SharePerferenceHelper.getToken() + "&ts="
                + System.currentTimeMillis();
    }

    /**
     * The cart id is inserted as given, after the fixed ifcart=1 flag.
     */
    public static String getOrderUrl(String cartId) {
        return orderUrlTemp + "?ifcart=1&cart_id=" + cartId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail);
        // initView must run before loadUrl, because loadUrl reads goodsId, sUrl and shopId set
        // there and uses the web view and footer it looks up.
        initView();
        registerRefreshCarReceiver();
        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The badge is re-read from stored preferences on every resume so that changes made on
        // other screens show up; a stored count of 0 leaves the badge as it is.
        int count = SharePerferenceHelper.getCartGoodsCount();
        if (count != 0) {
            badgeView.setText(count + "");
            badgeView.show(false);
        }
    }

    private void initView() {

        Intent intent = getIntent();

        // getStringExtra returns null when the caller omitted the extra, which the
        // TextUtils.isEmpty checks below treat like an empty string.
        this.goodsId = intent.getStringExtra(param_good_id);

        this.sUrl = intent.getStringExtra("url");

        String shop_id = intent.getStringExtra("shopid");

        titleBar = (TitleBar) findViewById(R.id.detail_titlebar);

        webview_goods_detail = (WebPage) findViewById(R.id.webview_goods_detail);
        rl_foot_banner = (LinearLayout) findViewById(R.id.rl_foot_banner);

        ib_go_buy = (ImageButton) findViewById(R.id.ib_go_buy);
        // 购物车按钮 badge

        badgeView = new BadgeView(this, ib_go_buy);
        // The badge is a 13dp square placed with a 1dp offset relative to the cart button.
        int px = Tools.dip2px(this, 13);
        // 53 = Gravity.TOP | Gravity.RIGHT
        badgeView.setBadgeViewLayout(px, px,
                53, 0, Tools.dip2px(this, 1), 0, 0);

        ib_go_like = (ImageButton) findViewById(R.id.ib_go_like);
        // The like button starts unclickable until the favorite lookup below answers.
        ib_go_like.setClickable(false);

        join_buy = (Button) findViewById(R.id.join_buy);
        stock = (Button) findViewById(R.id.stock);
        // An absent or "0" shop id is a platform item, so only the goods name and states are
        // fetched; otherwise the shop name is fetched as well.
        if (TextUtils.isEmpty(shop_id) || shop_id.equals("0")) {
            shopId = "0";

            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("shopid", shopId);
            String goodsShareUrl = WebUtil.toUrl("getgoodsname", WebUtil.NODEJS_MODULE, map);
            // The response must hold goodsname, isSellout, isDontSell and goodsimg; a missing key
            // throws part-way, keeping the fields set so far and skipping changeBtnState.
            WebUtil.sendRequest(goodsShareUrl, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    try {
                        JSONObject goodsInfo = new JSONObject(jsonString);
                        setGoodsName(goodsInfo.getString("goodsname"));
                        sellout_state = goodsInfo.getBoolean("isSellout");
                        cantSell_state = goodsInfo.getBoolean("isDontSell");
                        shareImageUrl=goodsInfo.getString("goodsimg");
                        changeBtnState();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // A real shop id is kept as given and also decides below that the like button is
            // hidden.
            shopId = shop_id;
            Map<String, String> map = new HashMap<>();
            map.put("goodsid", goodsId);
            map.put("shopid", shopId);
            String goodsandshopUrl = WebUtil.toUrl("getgoodsandshopname", WebUtil.NODEJS_MODULE, map);
            WebUtil.sendRequest(goodsandshopUrl, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    android.util.Log.e("GoodDetailActivity", jsonString + "");
                    try {
                        JSONObject goodsAndShopInfo = new JSONObject(jsonString);
                        setGoodsName(goodsAndShopInfo.getString("goodsname"));
                        setShopName(goodsAndShopInfo.getString("shopname"));
                        sellout_state = goodsAndShopInfo.getBoolean("isSellout");
                        cantSell_state = goodsAndShopInfo.getBoolean("isDontSell");
                        shareImageUrl=goodsAndShopInfo.getString("goodsimg");
                        changeBtnState();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Shop goods hide the like button. Platform goods only query the favorite state when a
        // login token exists.
        if (!shopId.equals("0")) { // 店铺商品不显示关注按钮
            ib_go_like.setClickable(false);
            ib_go_like.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
            String isGoodsFavedUrl = WebUtil.toUrl("http://api.shop.example:8080/isgoodsfaved/android/") +
                    SharePerferenceHelper.getToken() + "/" + goodsId;
            // This overload takes a success callback and a failure callback; the failure path
            // keeps the like button unclickable.
            WebUtil.sendRequest(isGoodsFavedUrl, null, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    ib_go_like.setClickable(true);
                    try {
                        JSONObject favedObj = new JSONObject(jsonString);
                        // The "faved" boolean becomes isFav, which the like button's click handler
                        // reads to choose between adding and removing.
                        isFav = favedObj.getBoolean("faved");
                        updateFavoriteBtn(isFav);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new IWebCallback() {
                @Override
                public void webCallback(String jsonString) {
                    ib_go_like.setClickable(false);
                }
            });
        }

        //店主才显示备货按钮
        boolean opened = Tools.isShopOpend(SharePerferenceHelper.getToken());

        if (opened) {
            boolean judged = Tools.judgeGoodids(goodsId);
            if (judged) {
                isPurchase = true;
                updatePurchaseBtn(isPurchase);
            } else {
                isPurchase = false;
            }
            stock.setVisibility(View.VISIBLE);

        } else {//只有申请店铺登录才显示备货按钮
            stock.setVisibility(View.GONE);
        }

        ib_go_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing token sends the user to login. Otherwise the click toggles against the
                // last known isFav, which the add and remove callbacks keep current.
                if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
                    /**
                     * 未登录 直接登陆界面
                     */
                    Intent intent = new Intent(GoodDetailActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (isFav) {
                        cancleFavorite();
                    } else {
                        addFavorite();
                    }
                }
            }
        });

        /**
         * 加入购物车 通过 javascript
         */
        join_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to cart is done by the page's own addCart JavaScript function, given the
                // goods id and a quantity of "1".
                webview_goods_detail.invokeJavascript("addCart", new String[]{goodsId, "1"}, false);
            }
        });

        /**
         * // 购物车按钮
         */
        ib_go_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodDetailActivity.this,
                        GouwucheActivity.class);

                // The cart URL is rebuilt on each click so it carries the current token and a
                // fresh timestamp.
                intent.putExtra("url", GoodDetailActivity.getCartUrl());

                startActivity(intent);
            }
        });

        /**
         * 备货按钮响应事件
         */
        stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stocking needs a login token; without one the login screen is opened instead of
                // calling the add-to-shop service.
                if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
                    /**
                     * 未登录 直接登陆界面
                     */
                    Intent intentlogin = new Intent(GoodDetailActivity.this,
                            LoginActivity.class);
                    intentlogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentlogin);
                } else {
                    showFreePurchaseDialog();
                }

            }
        });

        /**
         * TitleBar 处理
         */
        titleBar.setEditVisibility(View.GONE);
        titleBar.setLeftVisibity(View.VISIBLE, R.drawable.btn_back);
        titleBar.setRightVisibity(View.VISIBLE, R.drawable.btn_share);
        titleBar.bindLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.bindRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sold-out is checked before delisted, so an item with both flags shows the
                // sold-out message; neither flag blocks sharing until the goods lookup has set
                // them.
                if (sellout_state) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodDetailActivity.this)
                            .setMessage("该商品已经售罄，暂不支持分享，谢谢。")
                            .setPositiveButton("确定", null);
                    builder.show();
                } else if (cantSell_state) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GoodDetailActivity.this)
                            .setMessage("该商品已下架，暂不支持分享，谢谢。")
                            .setPositiveButton("确定", null);
                    builder.show();
                } else {
                    ProShareDialog proShareDialog = new ProShareDialog(GoodDetailActivity.this);
                    String title = "最潮爆品" + getGoodsName() + "，快快来抢购啦！";
                    String name = "";
                    // Platform goods name the mall in the description, and shop goods use the shop
                    // name fetched in initView.
                    if (shopId.equals("0")) {
                        name = "好物商城";
                    } else {
                        name = getShopMame();
                    }
                    String description = "我在" + name + "发现了一个不错的商品，赶快来看看吧。";
                    proShareDialog.showShareDialog(title, description, shareGoodsUrl,shareImageUrl,true);
                }
            }
        });
        // Uses the goods name only if it is already set when this line runs; otherwise the generic
        // title is shown.
        if (TextUtils.isEmpty(getGoodsName())) {
            titleBar.setTextVisibility("商品详情", View.VISIBLE);
        } else {
            titleBar.setTextVisibility(getGoodsName(), View.VISIBLE);
        }
    }

    /**
     * The two checks are independent; if both flags are true the delisted text wins because it is
     * applied second, and either one disables both buttons and greys the stock text.
     */
    private void changeBtnState() {
        if (sellout_state) {
            join_buy.setText("补货中");
            join_buy.setEnabled(false);
            stock.setEnabled(false);
            join_buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
            stock.setTextColor(Color.parseColor("#999999"));
        }
        if (cantSell_state) {
            join_buy.setText("已下架");
            join_buy.setEnabled(false);
            stock.setEnabled(false);
            join_buy.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_disable));
            stock.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * 网页加载 URL 的处理
     */
    private void loadUrl() {

        // 传入的URL
        if (!TextUtils.isEmpty(sUrl)) {
            // A passed-in URL takes priority over the goods id; the share URL falls back to that
            // same URL only when no goods id was supplied.
            urls = sUrl;
            shareGoodsUrl = TextUtils.isEmpty(goodsId) ? sUrl : getShareGoodDetail(goodsId, shopId);
            rl_foot_banner.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(goodsId)) {
            // 商品 ID

            urls = getGoodDetail(goodsId, shopId);
            shareGoodsUrl = getShareGoodDetail(goodsId, shopId);
            rl_foot_banner.setVisibility(View.VISIBLE);
        }

        // Lets the page be scaled to fit the screen width when it first loads.
        webview_goods_detail.getSettings().setLoadWithOverviewMode(true);

        // "mallInterface" is the name under which page JavaScript reaches the WebInterface bound
        // to this activity and web view.
        webview_goods_detail.addJavascriptInterface(new WebInterface(
                GoodDetailActivity.this, webview_goods_detail), "mallInterface");

        /**
         * 设置 Title
         */
        webview_goods_detail
                .setOnReceivedTitleListener(new BaseWebPage.OnReceivedTitleListener() {

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        // Sets the activity title from the page title, separately from the
                        // TitleBar text chosen in initView.
                        setTitle(title);
                    }

                });
        // When neither extra was supplied, urls is still the empty string here.
        webview_goods_detail.load(urls);
    }

    public String getShopId() {
        return shopId;
    }

    public boolean isIsFav() {
        return isFav;
    }

    public boolean isIsPurchase() {
        return isPurchase;
    }

    private void goBack() {
        // Back walks the web view's own history first and finishes the activity only from the
        // first page; both the title bar back button and the system back key use this.
        if (webview_goods_detail.canGoBack()) {
            webview_goods_detail.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Only swaps the background image between the favorited and plain drawables; isFav itself is
     * set by the callers.
     */
    private void updateFavoriteBtn(boolean faved) {
        if (faved) {
            ib_go_like.setBackgroundResource(R.drawable.shangcheng_wodeguanzhu_2);
        } else {
            ib_go_like.setBackgroundResource(R.drawable.shangcheng_wodeguanzhu);
        }


    }

    /**
     * Only switches the button into its disabled "stocked" look; false leaves the button
     * unchanged.
     */
    private void updatePurchaseBtn(boolean ispurchase) {
        if (ispurchase) {
            stock.setText("已进货");
            stock.setTextColor(Color.parseColor("#999999"));
            stock.setClickable(false);
            stock.setEnabled(false);
        }
    }

    /**
     * Expects a "status" field. On "success" with no "dialog" object the default texts are shown;
     * with a dialog object its title, ok and cancel texts are used and the stored cart count rises
     * by one, for example from 2 to 3, before the badge is updated. Any other status shows the
     * server's "message" as a toast.
     */
    private void showJoinBuyCarDialog(String jsonString) {
        Log.e("showJoinBuyCarDialog  ", jsonString);
        try {
            JSONObject object = new JSONObject(jsonString);
            if (object.getString("status").equals("success")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = object.getJSONObject("dialog");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject == null) {
                    DialogSet.showJoinBuyCarDialog(GoodDetailActivity.this, "加入购物车成功！", "去购物车", "再逛逛");
                } else {
                    String title = jsonObject.getString("title");
                    String ok = jsonObject.getString("ok");
                    String cancel = jsonObject.getString("cancel");
                    DialogSet.showJoinBuyCarDialog(GoodDetailActivity.this, title, ok, cancel);
                    int count = SharePerferenceHelper.getCartGoodsCount() + 1;
                    SharePerferenceHelper.saveCartGoodsCount(count);
                    badgeView.setText(count + "");
                    badgeView.show(false);
                }

            } else {
                String message = object.getString("message");
                Tools.toastShow(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFreePurchaseDialog() {
        final String reason = "null";
        // The request path is the base URL, then the token, the goods id and the reason, separated
        // by "/".
        String sortChangeUrl = WebUtil.toUrl("http://api.shop.example:8080/addtomyshop/android/") + SharePerferenceHelper.getToken()
                + "/" + goodsId + "/" + reason;
        WebUtil.sendRequest(sortChangeUrl, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject result = new JSONObject(jsonString);
                    // On success the item is recorded locally through WebUtil.addPurchases and the
                    // stock button is disabled; otherwise the server's "msg" is shown.
                    boolean success = result.getBoolean("success");
                    if (!success) {
                        String msg = result.getString("msg");
                        Tools.toastShow(msg);
                    } else {
                        // Set before the local record is written, so isIsPurchase reports true
                        // right after a successful call.
                        isPurchase = true;
                        Tools.toastShow("添加成功");
                        // 本地记录已进货的商品
                        WebUtil.addPurchases(GoodDetailActivity.this, goodsId);
                        try {
                            stock.setEnabled(false);
                            stock.setClickable(false);
                            stock.setText("已进货");
                            stock.setTextColor(Color.parseColor("#999999"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the stored JSON list, appends the id and writes back the list's toString form, such as
     * "[a, b]". Empty storage starts a new list, a repeated id is appended again, and a parse
     * failure leaves storage unchanged.
     */
    private void addPurchases(String goodsid) {
        // 添加至本地已进货列表
        String purchases = SharePerferenceHelper.getPurchases();
        if (!TextUtils.isEmpty(purchases)) {
            try {
                List<String> arr = FastjsonTools.toJsonArray(purchases, String.class);

                arr.add(goodsid);
                SharePerferenceHelper.savePurchases(arr.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            List<String> arr = new ArrayList<String>();
            arr.add(goodsid);
            SharePerferenceHelper.savePurchases(arr.toString());
        }

    }

    private void addFavorite() {
        Map<String, String> map = new HashMap<>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("goodsid", goodsId);
        // The request sends a fixed "type" value of "0" along with the token and goods id.
        map.put("type", "0");
        String url = WebUtil.toUrl("addfavorites", WebUtil.NODEJS_MODULE, map);
        WebUtil.sendRequest(url, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject favoriteResult = new JSONObject(jsonString);
                    boolean success = favoriteResult.getBoolean("success");
                    if (success) {
                        // On success the state, the local collected list and the button image are
                        // all updated together, and a scale animation plays on the button.
                        isFav = true;
                        Tools.toastShow("关注成功");
                        // 本地记录已收藏的商品
                        WebUtil.addCollected(goodsId);
                        ib_go_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.shangcheng_wodeguanzhu_2));
                        MyAnimationUtils.showScaleAnimation(GoodDetailActivity.this, ib_go_like);
                    } else {
                        String message = favoriteResult.getString("message");
                        Tools.toastShow(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void cancleFavorite() {
        Map<String, String> map = new HashMap<>();
        map.put("token", SharePerferenceHelper.getToken());
        map.put("goodsid", goodsId);
        String removeGoodsUrl = WebUtil.toUrl("removefavgoods", WebUtil.NODEJS_MODULE, map);
        WebUtil.sendRequest(removeGoodsUrl, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                try {
                    JSONObject removeObj = new JSONObject(jsonString);
                    boolean success = removeObj.getBoolean("success");
                    if (success) {
                        // Mirrors addFavorite: on success isFav goes back to false, the id is
                        // removed from the local collected list and the plain image is restored;
                        // on failure the server message is shown.
                        isFav = false;
                        Tools.toastShow("取消关注成功");
                        // 本地也要删除goodsid
                        WebUtil.removeCollected(goodsId);
                        ib_go_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.shangcheng_wodeguanzhu));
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
     * A flag of 0 targets a chat session and any other value targets the timeline; the transaction
     * id is the current time in milliseconds.
     */
    public static SendMessageToWX.Req wechatShare(int flag, String shareGoodsUrl, String sharetitle, String sharedescription, Bitmap thumbbitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareGoodsUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = sharetitle;
        msg.description = sharedescription;
        msg.setThumbImage(thumbbitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        if (flag == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        return req;
    }

    /**
     * 构造微博分享的网页对象
     */
    private static WebpageObject getWebpageObj(String url) {
        WebpageObject mediaObject = new WebpageObject();
        // Each call gets a freshly generated GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for REQUEST_GOOD_INTRODUCTION_1 with RESULT_OK copies the favorite and
        // stock flags; a false "ispurchase" leaves the stock button as it was.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_GOOD_INTRODUCTION_1) {
            isFav = data.getBooleanExtra("fav", false);
            updateFavoriteBtn(isFav);
            isPurchase = data.getBooleanExtra("ispurchase", false);
            updatePurchaseBtn(isPurchase);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not left attached to a
        // destroyed activity.
        unRegisterRefreshCarReceiver();
    }

    /**
     * 注册更新购物车数的广播
     */
    private void registerRefreshCarReceiver() {

        myRefreshCarBroadcastReceiver = new MyRefreshCarBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Broadcasts must use exactly this action string to refresh the badge.
        filter.addAction("com_xianliferefresh_car_action_1");
        registerReceiver(myRefreshCarBroadcastReceiver, filter);
    }

    //注销广播
    private void unRegisterRefreshCarReceiver() {
        // The null check skips unregistering when no receiver was created.
        if (myRefreshCarBroadcastReceiver != null) {
            unregisterReceiver(myRefreshCarBroadcastReceiver);
        }

    }

    /**
     * Reads the stored cart count, shows it on the badge and shakes the badge while it is visible.
     */
    class MyRefreshCarBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = SharePerferenceHelper.getCartGoodsCount();
            badgeView.setText(count + "");
            badgeView.show(false);
            if (badgeView != null && badgeView.isShowing()) {
                MyAnimationUtils.showShakeAnimation(GoodDetailActivity.this, badgeView);
            }
        }
    }
}
