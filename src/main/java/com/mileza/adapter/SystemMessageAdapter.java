/*
 * Feeds SystemMsgEnty messages to a list using two row layouts chosen by messagestyle. Style 0 is
 * a text message that expands and collapses; style 1 is a picture card that opens a detail screen
 * when tapped. getItemViewType and getViewTypeCount tell the list which recycled views fit which
 * style, and getView relies on that to cast the view tag to the matching holder. Expansion state
 * is kept on each SystemMsgEnty, so it survives rows being recycled. Pictures load through one
 * BitmapUtils instance shared by all rows.
 */
package com.mileza.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.SystemMsgEnty;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.WebActivity;
import com.mileza.utils.Tools;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {

    private Context context;
    private List<SystemMsgEnty> data;
    /**
     * Created once in the constructor and reused for every style 1 picture.
     */
    private BitmapUtils bitmapUtils;

    public SystemMessageAdapter(Context context, List<SystemMsgEnty> data) {
        this.context = context;
        this.data = data;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Style 0 maps to type 0 and style 1 to type 1. This lets the list hand back only a
        // recycled view of the same style, so the getTag casts below match the holder class. Any
        // other style gets an empty row that is never recycled.
        return data.get(position).getMessagestyle() == 0 ? 0 : data.get(position).getMessagestyle() == 1 ? 1 : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // Two recyclable types, matching the 0 and 1 values returned by getItemViewType.
        return 2;
    }

    /**
     * setPaddingRelative, used for the last row, needs API level 17 (JELLY_BEAN_MR1).
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder for the current row's style is filled in. The other stays null and is
        // not used by the binding code below.
        Msg1ViewHolder msg1ViewHolder = null;
        Msg2ViewHolder msg2ViewHolder = null;
        final SystemMsgEnty systemMsgEnty = data.get(position);
        if (convertView == null) {
            if (systemMsgEnty.getMessagestyle() == 0) {
                msg1ViewHolder = new Msg1ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_system_msg_1, null, true);
                msg1ViewHolder.tv_time = (TextView) convertView.findViewById(R.id.activity_system_message_tv_time);
                msg1ViewHolder.tv_title = (TextView) convertView.findViewById(R.id.activity_system_message_tv_title);
                msg1ViewHolder.tv_content = (TextView) convertView.findViewById(R.id.activity_system_message_tv_content);
                msg1ViewHolder.tv_expand = (TextView) convertView.findViewById(R.id.activity_system_message_tv_expand);
                msg1ViewHolder.ll_expand = (LinearLayout) convertView.findViewById(R.id.activity_system_message_ll_expand);
                msg1ViewHolder.iv_expand = (ImageView) convertView.findViewById(R.id.activity_system_message_iv_expand);
                convertView.setTag(msg1ViewHolder);
            } else if (systemMsgEnty.getMessagestyle() == 1) {
                msg2ViewHolder = new Msg2ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_system_msg_2, null, true);
                msg2ViewHolder.tv_time = (TextView) convertView.findViewById(R.id.activity_system_message2_tv_time);
                msg2ViewHolder.tv_title = (TextView) convertView.findViewById(R.id.activity_system_message2_tv_title);
                msg2ViewHolder.tv_content = (TextView) convertView.findViewById(R.id.activity_system_message2_tv_content);
                msg2ViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.activity_system_message2_iv_pic);
                // The picture gets a 2:1 box: its width is the screen width less 60dp and its
                // height is half that. If 60dp converts to 180px on a 1080px-wide screen, that is
                // 900 by 450 pixels. The size is set only when the row is inflated, and recycled
                // style 1 rows keep it.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msg2ViewHolder.iv_pic.getLayoutParams();
                int width = Tools.getScreenWidth() - Tools.dip2px(context, 60);
                lp.width = width;
                lp.height = width / 2;
                msg2ViewHolder.iv_pic.setLayoutParams(lp);
                convertView.setTag(msg2ViewHolder);
            } else {
                // This bare View gets no tag, and both binding branches below skip it, so it stays
                // blank.
                convertView = new View(context);
            }
        } else {
            if (systemMsgEnty.getMessagestyle() == 0) {
                msg1ViewHolder = (Msg1ViewHolder) convertView.getTag();
            } else if (systemMsgEnty.getMessagestyle() == 1) {
                msg2ViewHolder = (Msg2ViewHolder) convertView.getTag();
            }
        }
        if (systemMsgEnty.getMessagestyle() == 0) {
            // Rebinding applies the saved expansion state. Collapsed rows are capped at three
            // lines, expanded rows are unlimited, and the toggle label is set to match.
            if (!systemMsgEnty.isExpand()) {
                msg1ViewHolder.tv_content.setMaxLines(3);
                msg1ViewHolder.tv_expand.setText("展开");
            } else {
                msg1ViewHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
                msg1ViewHolder.tv_expand.setText("收起");
            }
            msg1ViewHolder.tv_time.setText(systemMsgEnty.getDatetime());
            msg1ViewHolder.tv_title.setText(systemMsgEnty.getTitle());
            msg1ViewHolder.tv_content.setText(systemMsgEnty.getContent());

            final Msg1ViewHolder finalMsg1ViewHolder = msg1ViewHolder;
            // The listener is replaced on every bind, so it refers to this row's current message
            // and holder. A tap flips the flag on the message first, then updates the line limit
            // and label. The arrow turns 0→180 when expanding and 180→360 when collapsing, so both
            // steps increase the angle.
            msg1ViewHolder.ll_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!systemMsgEnty.isExpand()) {
                        systemMsgEnty.setExpand(true);
                        finalMsg1ViewHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
                        finalMsg1ViewHolder.tv_expand.setText("收起");
                        Tools.startRotateAnimation(finalMsg1ViewHolder.iv_expand, 0, 180);
                    } else {
                        systemMsgEnty.setExpand(false);
                        finalMsg1ViewHolder.tv_content.setMaxLines(3);
                        finalMsg1ViewHolder.tv_expand.setText("展开");
                        Tools.startRotateAnimation(finalMsg1ViewHolder.iv_expand, 180, 360);
                    }
                }
            });
        } else if (systemMsgEnty.getMessagestyle() == 1) {
            msg2ViewHolder.tv_time.setText(systemMsgEnty.getDatetime());
            msg2ViewHolder.tv_title.setText(systemMsgEnty.getTitle());
            msg2ViewHolder.tv_content.setText(systemMsgEnty.getContent());
            bitmapUtils.display(msg2ViewHolder.iv_pic, systemMsgEnty.getImage());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A detail page whose address contains the product-detail path opens the
                    // native goods screen, with goods_id and shopid taken from its query. Any
                    // other address opens in WebActivity under the "url" extra.
                    if (systemMsgEnty.getDetailspage().contains("/wap/tmpl/product_detail.html")) {
                        String goodsid = Tools.subUrlParams("goods_id=", systemMsgEnty.getDetailspage());
                        String shopid = Tools.subUrlParams("shopid=", systemMsgEnty.getDetailspage());
                        Intent intent = new Intent(context, GoodDetailActivity.class);
                        intent.putExtra(GoodDetailActivity.param_good_id, goodsid);
                        intent.putExtra("shopid", shopid);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", systemMsgEnty.getDetailspage());
                        context.startActivity(intent);
                    }
                }
            });
        }
        // setPaddingRelative takes pixels, so the last row gets a 30px bottom gap at any screen
        // density.
        if (position == data.size() - 1) {
            convertView.setPaddingRelative(0, 0, 0, 30);
        }
        return convertView;
    }


    /**
     * Views of a style 0 row: time, title, body text, toggle label, the toggle area that takes
     * clicks, and its arrow.
     */
    class Msg1ViewHolder {
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_expand;
        public LinearLayout ll_expand;
        public ImageView iv_expand;
    }

    /**
     * Views of a style 1 row. iv_pic is resized once, when the row is inflated.
     */
    class Msg2ViewHolder {
        public TextView tv_time;
        public TextView tv_title;
        public TextView tv_content;
        public ImageView iv_pic;
    }
}
