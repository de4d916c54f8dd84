/*
 * Runs a server check before goods are added to the cart, then either adds them at once or shows a
 * choice dialog. addToCartBefore posts the goods, quantity and shop along with the stored token
 * and app id. Its success callback passes the response to showBeforeAddCart, which either calls
 * the BeforeAddToCartInterface callback straight away or builds a dialog with one button per
 * entry. A button either opens GouwucheActivity or calls changeBuyerMode, which posts the chosen
 * action and, when the entry's flag allows it, calls the same callback.
 */
package com.mileza.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.module.BeforeCartEntry;
import com.mileza.ui.GouwucheActivity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddCartTools {

    /**
     * Used to build the loading and choice dialogs and to start GouwucheActivity, so it must be a
     * context that can host a dialog.
     */
    private Context context;
    /**
     * Receives doAddToCart whenever the check or a mode switch decides that the goods should
     * actually be added.
     */
    private BeforeAddToCartInterface beforeAddToCartCallback;

    /**
     * 构造函数
     *
     * @param context
     */
    public AddCartTools(Context context, BeforeAddToCartInterface beforeAddToCartCallback) {
        this.context = context;
        this.beforeAddToCartCallback = beforeAddToCartCallback;
    }

    /**
     * 加入购物车前判断是否存在异常问题
     *
     * @param goods_id
     * @param quantity
     * @param shopid
     */
    public void addToCartBefore(final String goods_id, final int quantity, final String shopid) {
        // The loading dialog is hidden again in both the success and the failure callbacks below.
        LoadingDialog.showLoadingDialog(context);
        String url = "https://api.shop.example/mobile/index.php?act=member_cart&op=taxapp";
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharePerferenceHelper.getToken());
        params.put("goods_id", goods_id);
        // The quantity is sent as its decimal string, so 3 becomes "3".
        params.put("quantity", quantity + "");
        params.put("shopid", shopid);
        params.put("apptype", "android");
        params.put("appid", SharePerferenceHelper.getAppId());
        WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                Log.i("beforeJson", jsonString);
                // The dialog is built before the loading dialog is hidden. shopid is passed on so
                // that a later mode switch targets the same shop.
                showBeforeAddCart(jsonString, shopid);
                LoadingDialog.hideLoadingDialog();
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // A failed check only hides the loading dialog: nothing is added and no message is
                // shown.
                LoadingDialog.hideLoadingDialog();
            }
        });
    }


    /**
     * 加入购物车前的弹窗提示
     *
     * @param jsonString
     */
    public void showBeforeAddCart(String jsonString, final String shopid) {
        try {
            // Any parse problem, such as a missing ifshow, datas, title or item key, lands in the
            // catch below, so neither a dialog nor an add happens.
            JSONObject obj = new JSONObject(jsonString);
            boolean ifshow = obj.getBoolean("ifshow");
            if (ifshow == true) { // true 则弹窗提示
                JSONObject datas = new JSONObject(obj.getString("datas"));
                String title = datas.getString("title");
                // datas.item is a JSON array that becomes one BeforeCartEntry per button.
                final List<BeforeCartEntry> items = FastjsonTools.toJsonArray(datas.getString("item"), BeforeCartEntry.class);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog dialog = builder.create();
                // The dialog is shown before its window content is replaced, because an
                // AlertDialog installs its own layout when it is first shown and would otherwise
                // overwrite this one.
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_before_cart);

                TextView titleText = (TextView) window.findViewById(R.id.dialog_before_cart_title);
                titleText.setText(title);

                LinearLayout include = (LinearLayout) window.findViewById(R.id.dialog_before_cart_include);
                for (int i = 0; i < items.size(); i++) {
                    final BeforeCartEntry e = items.get(i);
                    // Each entry inflates its own row, and rows are added to the include container
                    // in list order. An empty item list gives a dialog with only a title.
                    View v = LayoutInflater.from(context).inflate(R.layout.dialog_before_cart_item, null, true);
                    Button b = (Button) v.findViewById(R.id.dialog_before_cart_items);
                    b.setText(e.getTitle());
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An entry without an action just opens GouwucheActivity. One with an
                            // action switches the buying mode on the server. Either way the dialog
                            // closes.
                            if (TextUtils.isEmpty(e.getAction())) {
                                Intent intent = new Intent(context, GouwucheActivity.class);
                                context.startActivity(intent);
                                dialog.dismiss();
                            } else {
                                changeBuyerMode(e.getAction(), e.isIfadd(), shopid);
                                dialog.dismiss();
                            }
                        }
                    });
                    include.addView(v);
                }
            } else { // false 则直接加入购物车
                // No prompt is needed, so the caller's real add request runs immediately.
                this.beforeAddToCartCallback.doAddToCart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 购物车购买模式切换
     */
    public void changeBuyerMode(String action, final boolean ifAdd, final String shopid) {
        // The action string from the check response becomes the request path on the API host.
        String url = "https://api.shop.example/" + action;
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharePerferenceHelper.getToken());
        params.put("shopid", shopid);
        params.put("apptype", "android");
        params.put("appid", SharePerferenceHelper.getAppId());
        params.put("is_clear", "1");
        WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                Log.i("change", jsonString);
                // The response body is only logged. The add follows whenever the request succeeds
                // and the entry's ifadd flag was true, whatever the server returned.
                if (ifAdd) {
                    beforeAddToCartCallback.doAddToCart();
                }
            }
        }, new IWebCallback() {
            @Override
            public void webCallback(String jsonString) {
                // No loading dialog is shown for this request, so a failure is reported only by
                // this toast.
                Tools.toastShow("请求失败...");
            }
        });
    }

}
