/*
 * Shows BaseBaskSingleInfo posts as grid cells with a preview picture, text, a like count and a
 * comment count, and handles taps on the like and comment areas. getView binds each cell and
 * attaches two listeners. The like listener calls sendZan, which posts to the server and, on
 * success, updates both the post object and the cell's views. Both listeners send users without a
 * saved token to LoginActivity. They start activities through a cast to TagActivity, so the
 * adapter's context must be a TagActivity.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.module.BaseBaskSingleInfo;
import com.mileza.ui.FindGoodCommentListActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.TagActivity;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagGridAdapter extends BaseAdapter {
	private Context context;
	private List<BaseBaskSingleInfo> list;
	/**
	 * One loader is created with the adapter and used for every cell's picture.
	 */
	private BitmapUtils bitmapUtils;

	public TagGridAdapter(Context context, List<BaseBaskSingleInfo> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.share_order_grid_item, null, true);
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.view_share_order_botten_iv_pic);
			viewHolder.iv_praise = (ImageView) convertView.findViewById(R.id.view_share_order_botten_iv_praise);
			viewHolder.iv_comment = (ImageView) convertView.findViewById(R.id.view_share_order_botten_iv_comment);
			viewHolder.tv_text = (TextView) convertView.findViewById(R.id.view_share_order_botten_tv_text);
			viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.view_share_order_botten_tv_praise);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.view_share_order_botten_tv_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final BaseBaskSingleInfo baseBaskSingleInfo = list.get(position);
		// goodsImags holds a JSON array of objects, and only the first object's goodsimg is used.
		// An empty array, a parse error or a missing key leaves goodsimg empty, and then no image
		// load is started.
		String goodsImages=baseBaskSingleInfo.getGoodsImags();
		String goodsimg="";
		try {
			JSONArray jsonArray=new JSONArray(goodsImages);
			if (jsonArray.length()>0){
				JSONObject jsonObject=jsonArray.getJSONObject(0);
				goodsimg=jsonObject.getString("goodsimg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(goodsimg)){
			bitmapUtils.display(viewHolder.iv_pic,goodsimg);
		}
		// The icon follows the post's own ispraise flag, which sendZan sets after a successful
		// like.
		if (baseBaskSingleInfo.isIspraise()) {
			viewHolder.iv_praise.setImageResource(R.drawable.zan_icon_2);
		} else {
			viewHolder.iv_praise.setImageResource(R.drawable.zan_icon_1);
		}
		viewHolder.tv_text.setText(baseBaskSingleInfo.getBasksinglecontent());
		viewHolder.tv_praise.setText(baseBaskSingleInfo.getPraise() + "");
		viewHolder.tv_comment.setText(baseBaskSingleInfo.getMessage() + "");
		// The click target is the LinearLayout holding the like icon, so the whole like area
		// responds. While the post's flag is set, a tap only shows a toast and no second request
		// is sent.
		final ViewHolder finalViewHolder = viewHolder;
		((LinearLayout) viewHolder.iv_praise.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
					Intent i = new Intent(context, LoginActivity.class);
					((TagActivity) context).startActivity(i);
				} else {
					if (baseBaskSingleInfo.isIspraise()) {
						Tools.toastShow("您已点过赞");
					} else {
						sendZan(baseBaskSingleInfo, finalViewHolder.iv_praise, finalViewHolder.tv_praise);
					}
				}
			}
		});
		((LinearLayout) viewHolder.iv_comment.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment area opens the comment list for this post, with commenttype 1 and
				// the post id. With no saved token it opens the login screen instead.
				final  Intent i;
				if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
					i = new Intent(context, LoginActivity.class);
					((TagActivity) context).startActivity(i);
				} else {
					i = new Intent(context, FindGoodCommentListActivity.class);
					i.putExtra("commenttype", 1);
					i.putExtra("commentid", baseBaskSingleInfo.getBasksingleid());
					((TagActivity) context).startActivity(i);
				}
			}
		});
		return convertView;
	}

	/**
	 * 发送赞
	 * @param baseBaskSingleInfo
	 * @param img
	 * @param tv_praise_num
	 */
	private void sendZan(final BaseBaskSingleInfo baseBaskSingleInfo, final ImageView img, final TextView tv_praise_num) {
		// The request body holds the saved token, type "1" and the post id as thumbid, posted to
		// the thumbsup action of WebUtil.FIND_GOODS_MODULE.
		Map<String, String> params = new HashMap<>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "1");
		params.put("thumbid", baseBaskSingleInfo.getBasksingleid() + "");
		String url = WebUtil.toUrl("thumbsup", WebUtil.FIND_GOODS_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {
			@Override public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					// The reply must carry a boolean success. On true, the flag is set and the
					// count is raised by one (7 becomes 8), and the icon and number captured at
					// click time are updated without rebinding the grid. On false, the server's
					// message is shown. Any parse failure is only logged.
					boolean flag = obj.getBoolean("success");
					if (flag) {
						Tools.toastShow("点赞成功");
						baseBaskSingleInfo.setIspraise(true);
						baseBaskSingleInfo.setPraise(baseBaskSingleInfo.getPraise() + 1);
						img.setImageResource(R.drawable.zan_icon_2);
						tv_praise_num.setText(baseBaskSingleInfo.getPraise() + "");
					} else {
						String msg = obj.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {
			// The second callback passed to sendRequestForPost ignores its input and changes
			// nothing on screen.
			@Override public void webCallback(String jsonString) {
			}
		});
	}

	/**
	 * Cell child views cached in the tag, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView iv_pic;
		ImageView iv_praise;
		ImageView iv_comment;
		TextView tv_text;
		TextView tv_praise;
		TextView tv_comment;
	}
}
