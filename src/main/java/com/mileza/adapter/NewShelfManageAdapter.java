/*
 * Shows shop goods in a list and runs the per-item actions from one shared PopupDialog. Tapping a
 * row or its menu button loads that item and position into the dialog, and the dialog's click is
 * routed by view id to toggle shelf state, pin to top, edit recommendation text, set the main
 * image, copy a link or delete. Network actions show a loading dialog and send a WebUtil request
 * carrying the stored token. They hide the loading dialog in both callbacks and, when "success" is
 * true, change goodsLists in place and call notifyDataSetChanged. Several actions cast the context
 * to NewShelfManageActivity to call back into it.
 */
package com.mileza.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyTextView;
import com.mileza.fragment.PopupDialog;
import com.mileza.module.ShelfManageGoodsList;
import com.mileza.ui.NewShelfManageActivity;
import com.mileza.ui.UploadGoodsImageActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewShelfManageAdapter extends BaseAdapter {
    private Context context;
    private List<ShelfManageGoodsList> goodsLists;
    private BitmapUtils bitmapUtils;
    /**
     * One dialog serves all rows; its item and position are overwritten on each tap, so a menu
     * choice acts on the row that was opened last.
     */
    private PopupDialog mPopupDialog;
    /**
     * Index of the current filter; upSingleGoods compares it with filterItemCount to decide
     * whether a toggled item leaves the list.
     */
    private int filterItem = 0;//过滤类型
    private int filterItemCount = 0;//过滤类型的item总数

    public NewShelfManageAdapter(Context context, List<ShelfManageGoodsList> goodsLists,int filterItemCount) {
        this.context = context;
        this.goodsLists = goodsLists;
        this.filterItemCount = filterItemCount;

        bitmapUtils = new BitmapUtils(context);
        // Created once and wired to MyOnItemClickListener, so every menu choice goes through
        // onItemClick below.
        mPopupDialog = new PopupDialog(context);
        mPopupDialog.setOnItemClickListener(new MyOnItemClickListener());//每一项的监听设置
    }

    /**
     * Receives the clicked view id together with the item and position last given to the dialog;
     * an id that is not listed is ignored.
     */
    class MyOnItemClickListener implements PopupDialog.OnItemClickListener {

        @Override
        public void onItemClick(int id, int position, ShelfManageGoodsList mShelfManageGoodsList) {
            switch (id) {
                case R.id.popupdialog_ll_xiajia:
                    upSingleGoods(mShelfManageGoodsList, position);
                    break;
                case R.id.popupdialog_ll_zhiding:
                    topSingleGoods(mShelfManageGoodsList);
                    break;
                case R.id.popupdialog_ll_liyou:
                    editShelfReason(mShelfManageGoodsList);
                    break;
                case R.id.popupdialog_ll_zhutu:
                    setGoodsImage(mShelfManageGoodsList, position);
                    break;
                case R.id.popupdialog_ll_lianjie:
                    // The shop id comes from stored preferences, not from the item.
                    copyLink(mShelfManageGoodsList.getId(), String.valueOf(SharePerferenceHelper.getShopId()));
                    break;
                case R.id.popupdialog_ll_shanchu:
                    deleteSingleGoods(mShelfManageGoodsList, position);
                    break;
            }
        }

    }

    @Override
    public int getCount() {
        return goodsLists.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only read by upSingleGoods after a successful toggle; setting it does not refresh the list.
     */
    public void setFilterItem(int filterItem) {
        this.filterItem = filterItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // With no recycled view, the row is inflated and its children are cached in a new holder
        // set as the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shelf_manage_list_item, null, true);
            mViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.shelf_manage_list_item_pic);
            mViewHolder.iv_pic_layer = (ImageView) convertView.findViewById(R.id.shelf_manage_list_item_pic_layer);
            mViewHolder.iv_profit = (ImageView) convertView.findViewById(R.id.shelf_manage_list_item_iv_profit);

            mViewHolder.tv_name = (TextView) convertView.findViewById(R.id.shelf_manage_list_item_name);
            mViewHolder.tv_profit = (TextView) convertView.findViewById(R.id.shelf_manage_list_item_profit);
            mViewHolder.tv_content = (MyTextView) convertView.findViewById(R.id.shelf_manage_list_item_content);
            mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.shelf_manage_list_item_price);
            mViewHolder.tv_sellcount = (TextView) convertView.findViewById(R.id.shelf_manage_list_item_sellcount);
            mViewHolder.btn_menu = (Button) convertView.findViewById(R.id.shelf_manage_list_item_btn_menu);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final ShelfManageGoodsList mShelfManageGood = goodsLists.get(position);
        // 图片
        String imageUrl = mShelfManageGood.getImage();
        // Falls back to goods_image when the item's own image is empty.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = mShelfManageGood.getGoods_image();
        }
        bitmapUtils.display(mViewHolder.iv_pic, imageUrl);
        // 内容
        String content = mShelfManageGood.getWord();
        // A null or empty word becomes "", so MyTextView always gets a string to show beside the
        // tag drawable.
        if (TextUtils.isEmpty(content)){
            content="";
        }
        mViewHolder.tv_content.setMyTextAndImage(content, R.drawable.tuijianliyou_tag);

        // 价格
        double price = Double.valueOf(mShelfManageGood.getPrice());
        // The price string is parsed to a double and then formatted by Tools.toDecimalDigit with 2
        // as the first argument.
        mViewHolder.tv_price.setText("￥" + Tools.toDecimalDigit(2, price));

        // 利润
        String profit2 = mShelfManageGood.getProfit();
        // An empty profit is treated as "0", and any value of 0 or less hides both profit views;
        // the else branch shows them again for recycled rows.
        if (TextUtils.isEmpty(profit2))
            profit2 = "0";
        double profit = Double.valueOf(profit2);
        if (profit <= 0) {
            mViewHolder.iv_profit.setVisibility(View.GONE);
            mViewHolder.tv_profit.setVisibility(View.GONE);
        } else {
            mViewHolder.iv_profit.setVisibility(View.VISIBLE);
            mViewHolder.tv_profit.setVisibility(View.VISIBLE);
            mViewHolder.tv_profit.setText("￥" + Tools.toDecimalDigit(2, profit));
        }

        // 销量
        mViewHolder.tv_sellcount.setText("总销量:" + mShelfManageGood.getSelltimes());
        String goodsName = mShelfManageGood.getGoods_name();
        if (mShelfManageGood.isSellout()) {
            // The prefix "【已售罄】" is five characters, so the span from 0 to 5 colours only the
            // prefix red; a name "茶" gives six characters with the first five red.
            SpannableString sp = new SpannableString("【已售罄】"+goodsName);
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_red1)), 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mViewHolder.tv_name.setText(sp);
        } else
            mViewHolder.tv_name.setText(goodsName);

        // 标签
        if (mShelfManageGood.getOptype().equals("0")) {// 上架
            // Optype "0" is the on-shelf state, which has no overlay; any other value shows the
            // not-on-shelf tag over the image.
            mViewHolder.iv_pic_layer.setVisibility(View.GONE);
        } else {// 仓库中
            mViewHolder.iv_pic_layer.setVisibility(View.VISIBLE);
            mViewHolder.iv_pic_layer.setImageResource(R.drawable.weishangjia_tag);
        }


        // The listeners are reattached on every bind and capture this row's item and position, so
        // a recycled row never opens the menu for its previous item.
        mViewHolder.btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupDialog.setShelfManageGoodsList(mShelfManageGood);
                mPopupDialog.setPosition(position);
                mPopupDialog.show();
            }
        });

        // Tapping anywhere on the row opens the same menu as the button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupDialog.setShelfManageGoodsList(mShelfManageGood);
                mPopupDialog.setPosition(position);
                mPopupDialog.show();
            }
        });


        return convertView;
    }

    /**
     * 删除某个商品
     *
     * @param mShelfManageGood 商品集合
     * @param position         适配器的position
     */
    private void deleteSingleGoods(final ShelfManageGoodsList mShelfManageGood, final int position) {
        LoadingDialog.showLoadingDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharePerferenceHelper.getToken());
        params.put("goodsids", mShelfManageGood.getId());
        String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_REMOVEGOOD_FROM_MYSHOP, WebUtil.SHELVE_MANAGE_MODULE, params);

        WebUtil.sendRequest(url, null, new IWebCallback() {

            @Override
            public void webCallback(String jsonString) {

                // Hidden before parsing, so the loading dialog closes even when the response
                // cannot be parsed.
                LoadingDialog.hideLoadingDialog();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    boolean success = object.getBoolean("success");
                    if (success) {

                        // Removal uses the position captured when the menu opened and happens
                        // before notifyDataSetChanged.
                        goodsLists.remove(position);// 更新集合
                        // 移除购物车的商品
                        WebUtil.removePurchases(context, mShelfManageGood.getId());
                        notifyDataSetChanged();
                        // Only items in the on-shelf state ("0") count toward the on-shelf total,
                        // so only they trigger the count update.
                        if (mShelfManageGood.getOptype().equals("0")) {// 上架
                            // 更新上架中的count
                            ((NewShelfManageActivity) context).updateUpGoodsView();
                        }
                        Tools.toastShow("商品已删除");
                    } else {
                        String errMsg = object.optString("message");
                        if (!TextUtils.isEmpty(errMsg))
                            Tools.toastShow(errMsg);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        }, new IWebCallback() {

            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * 编辑推荐理由
     *
     * @param mShelfManageGood 商品集合
     */
    private void editShelfReason(final ShelfManageGoodsList mShelfManageGood) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        Window window = dialog.getWindow();
        // The content view is set on the window after show(), and the findViewById calls below
        // rely on it already being set.
        window.setContentView(R.layout.dialog_reason);
        window.setBackgroundDrawable(new BitmapDrawable());// 设置背景
        final EditText et_reason = (EditText) dialog.findViewById(R.id.dialog_et_reason);
        String text = mShelfManageGood.getWord();
        if (!TextUtils.isEmpty(text)) {
            et_reason.setText(text);
            // 光标移动到文字的末尾去
            et_reason.setSelection(text.length());
        } else
            et_reason.setText("");
        dialog.findViewById(R.id.dialog_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.dialog_button_reason).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String reason = et_reason.getText().toString().trim();
                        if (TextUtils.isEmpty(reason.trim()))
                            Tools.toastShow("请输入您的推荐理由哦~");
                        else {
                            try {
                                LoadingDialog.showLoadingDialog(context);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("token", SharePerferenceHelper.getToken());
                                params.put("goodsid", mShelfManageGood.getId());
                                // The word is URL-encoded as UTF-8 because it goes into the URL
                                // built by toUrl; the outer catch handles an encoding exception.
                                params.put("word", URLEncoder.encode(reason, "utf-8"));
                                String updateGoodsWord = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_EDITMYSHOPRECOMTEXT,
                                        WebUtil.SHELVE_MANAGE_MODULE, params);
                                WebUtil.sendRequestForPost(updateGoodsWord, null, new IWebCallback() {

                                    @Override
                                    public void webCallback(String jsonString) {
                                        LoadingDialog.hideLoadingDialog();
                                        try {
                                            JSONObject object = new JSONObject(jsonString);
                                            boolean success = object.getBoolean("success");
                                            if (success) {
                                                Tools.toastShow("推荐理由已更新");// 1.提示
                                                // The raw trimmed text is stored locally, not the
                                                // encoded form sent to the server.
                                                mShelfManageGood.setWord(reason);
                                                notifyDataSetChanged();
                                                dialog.dismiss();
                                            } else {
                                                // 更新失败，给出原因
                                                String message = object.getString("message");
                                                Tools.toastShow(message);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new IWebCallback() {

                                    @Override
                                    public void webCallback(String jsonString) {
                                        LoadingDialog.hideLoadingDialog();

                                    }
                                });
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 商品置顶操作
     *
     * @param mShelfManageGood 商品实体类
     */
    private void topSingleGoods(final ShelfManageGoodsList mShelfManageGood) {

        if (mShelfManageGood.isIstop())
            Tools.toastShow("该商品已置顶");
        else if (mShelfManageGood.getOptype().equals("1"))
            Tools.toastShow("请先上架再置顶");
        else {
            LoadingDialog.showLoadingDialog(context);
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", SharePerferenceHelper.getToken());
            params.put("goodsid", mShelfManageGood.getId());
            String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_SETGOODSTOP, WebUtil.SHELVE_MANAGE_MODULE, params);
            WebUtil.sendRequest(url, null, new IWebCallback() {

                @Override
                public void webCallback(String jsonString) {
                    LoadingDialog.hideLoadingDialog();
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        Log.e("topSingleGoods11", "**" + jsonString);
                        boolean success = object.getBoolean("success");
                        if (success) {
                            // Clearing and notifying first leaves the list empty while the
                            // activity reloads from its reset page.
                            goodsLists.clear();
                            notifyDataSetChanged();
                            // 重置页码
                            ((NewShelfManageActivity) context).resetPage();
                            // 刷新数据
                            ((NewShelfManageActivity) context).requestGoodsData();
                            Tools.toastShow("置顶成功");
                        } else {
                            String message = object.getString("message");
                            Tools.toastShow(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new IWebCallback() {

                @Override
                public void webCallback(String jsonString) {
                    LoadingDialog.hideLoadingDialog();
                }
            });
        }
    }

    /**
     * 上下架商品
     *
     * @param mShelfManageGood 商品集合实体类
     * @param position         商品的位置
     */
    public void upSingleGoods(final ShelfManageGoodsList mShelfManageGood, final int position) {
        LoadingDialog.showLoadingDialog(context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SharePerferenceHelper.getToken());
        // 0为上架中 1为仓库中
        final String optpye;
        if (mShelfManageGood.getOptype().equals("0"))
            optpye = "1";
        else
            optpye = "0";
        params.put("optype", optpye);
        params.put("goodsids", mShelfManageGood.getId());
        String url = WebUtil.toUrl(WebUtil.SHELVE_MANAGE_SHOPGOODSSTATE, WebUtil.SHELVE_MANAGE_MODULE, params);
        WebUtil.sendRequest(url, null, new IWebCallback() {

            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    boolean success = object.getBoolean("success");
                    if (success) {
                        // With filterItemCount 4, filters 2 and 3 remove the item from the list,
                        // while filters 0 and 1 keep it and update its state.
                        if (filterItem == filterItemCount - 1 || filterItem == filterItemCount - 2) {
                            goodsLists.remove(position);
                        } else {
                            mShelfManageGood.setOptype(optpye);
                        }
                        // The list is refreshed after either branch, so positions captured by
                        // later binds match the changed list.
                        notifyDataSetChanged();// 刷新获得新的position
                        if (optpye.equals("0")) {
                            Tools.toastShow("上架完成");
                        } else {
                            Tools.toastShow("商品已下架");
                        }

                    } else {
                        String message = object.optString("message");
                        if (!TextUtils.isEmpty(message))
                            Tools.toastShow(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IWebCallback() {

            @Override
            public void webCallback(String jsonString) {
                LoadingDialog.hideLoadingDialog();
            }
        });
    }

    /**
     * 商品链接复制
     *
     * @param goodsid 商品id
     * @param shopid  店铺id
     */
    public void copyLink(String goodsid, String shopid) {
        String url = "http://shop.example/wap/tmpl/product_detail.html?goods_id=" + goodsid
                + "&shopid=" + shopid;
        Log.e("copyLink", "//*:" + url);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url); // 将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
        Tools.toastShow("链接地址已复制到剪切板");

    }

    /**
     * 商品主图设置
     *
     * @param mShelfManageGood 商品集合实体类
     * @param position         商品的位置
     */
    public void setGoodsImage(final ShelfManageGoodsList mShelfManageGood, final int position) {
        Intent intent = new Intent(context, UploadGoodsImageActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("shelfmanagegood", mShelfManageGood);
        // REQUEST_CODE_2 with hasimage false means the goods have no main image yet.
        // REQUEST_CODE_3 with hasimage true means an image already exists. The activity tells
        // the two cases apart by these values.
        if (TextUtils.isEmpty(mShelfManageGood.getImage())) {
            intent.putExtra("hasimage", false);
            ((NewShelfManageActivity) context).startActivityForResult(intent, NewShelfManageActivity.REQUEST_CODE_2);
        } else {
            intent.putExtra("hasimage", true);
            ((NewShelfManageActivity) context).startActivityForResult(intent, NewShelfManageActivity.REQUEST_CODE_3);
        }
    }

    /**
     * 弹出商品操作菜单
     */
    public void yinDaoClick(ShelfManageGoodsList mShelfManageGood, int position) {
        mPopupDialog.setShelfManageGoodsList(mShelfManageGood);
        mPopupDialog.setPosition(position);
        mPopupDialog.show();
    }

    /**
     * Caches the child views of one inflated row; stored as the row's tag and reused when the row
     * is recycled.
     */
    class ViewHolder {
        ImageView iv_pic;
        ImageView iv_profit;
        ImageView iv_pic_layer;
        MyTextView tv_content;
        TextView tv_name;
        TextView tv_price;
        TextView tv_sellcount;
        TextView tv_profit;
        Button btn_menu;
    }


}
