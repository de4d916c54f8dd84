/*
 * Binds a list of BaseBaskSingleInfo posts to rows for TagActivity. Each row shows the post text,
 * praise and comment counts, tags built as TextViews from a JSON string, and thumbnails from a
 * JSON image array; the item's selectIndex chooses which thumbnail is framed and which full image
 * fills the large picture. Click handlers open the login, comment, tag or detail screens, or call
 * sendZan, which posts a praise and updates the item and the row when the server reports success.
 * showShareDialog builds its share text and image from the same item fields.
 */
package com.mileza.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mileza.R;
import com.mileza.fragment.MyViewGroup;
import com.mileza.fragment.ProShareDialog;
import com.mileza.module.BaseBaskSingleInfo;
import com.mileza.ui.FindGoodCommentListActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.ShareOrderPageActivity;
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

/**
 * 标签下的文章列表适配器
 */
public class TagListAdapter extends BaseAdapter {

	/**
	 * Supplied by the caller; the adapter only reads its size and elements, but it changes the
	 * items themselves (selectIndex, ispraise, praise).
	 */
	private List<BaseBaskSingleInfo> list;
	/**
	 * Cast to TagActivity in every click handler and in showShareDialog, so the adapter must be
	 * created with a TagActivity or those paths throw ClassCastException.
	 */
	private Context context;
	private LayoutInflater inflater;//xml转View
	/**
	 * One loader per adapter, used both while binding and inside the thumbnail click handlers.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Caches the row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {

		LinearLayout ll_head;
		ImageView iv_type;
		TextView tv_content;
		TextView tv_praise_num;
		TextView tv_comment_num;
		LinearLayout ll_small_pic;
		MyViewGroup mvg_tag;

		FrameLayout fl_pic;
		ImageView iv_big_pic;
		ImageView iv_praise;
		ImageView iv_comment;
		ImageView iv_share;

	}

	public TagListAdapter(Context context, List<BaseBaskSingleInfo> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Always 0, so rows do not have distinct ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflation and sizing happen only for a new row; a recycled row keeps its holder and the
		// square picture size it already has.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.share_order_top, null,
					true);
			viewHolder.ll_head = (LinearLayout) convertView
					.findViewById(R.id.view_share_order_top_ll_head);
			viewHolder.iv_type = (ImageView) convertView
					.findViewById(R.id.view_share_order_top_iv_type);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.view_share_order_top_tv_content);
			viewHolder.tv_praise_num = (TextView) convertView
					.findViewById(R.id.view_share_order_top_tv_praise_num);
			viewHolder.tv_comment_num = (TextView) convertView
					.findViewById(R.id.view_share_order_top_tv_comment_num);
			viewHolder.iv_big_pic = (ImageView) convertView
					.findViewById(R.id.view_share_order_top_iv_big_pic);
			viewHolder.iv_praise = (ImageView) convertView
					.findViewById(R.id.view_share_order_top_iv_praise);
			viewHolder.iv_comment = (ImageView) convertView
					.findViewById(R.id.view_share_order_top_iv_comment);
			viewHolder.iv_share = (ImageView) convertView
					.findViewById(R.id.view_share_order_top_iv_share);
			viewHolder.ll_small_pic = (LinearLayout) convertView.findViewById(R.id.view_share_order_top_ll_small_pic);
			viewHolder.mvg_tag = (MyViewGroup) convertView
					.findViewById(R.id.view_share_order_top_mvg_tag);
			viewHolder.fl_pic = (FrameLayout) convertView
					.findViewById(R.id.view_share_order_top_fl_pic);

			// The cast assumes fl_pic sits inside a LinearLayout in share_order_top; any other
			// parent throws ClassCastException here.
			LayoutParams layoutParams = (LayoutParams) viewHolder.fl_pic
					.getLayoutParams();

			// Both sides get the screen width, so on a 1080-pixel-wide screen the picture area is
			// 1080 by 1080.
			layoutParams.width = Tools.getScreenWidth();
			layoutParams.height = Tools.getScreenWidth();

			viewHolder.fl_pic.setLayoutParams(layoutParams);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because a recycled row could still show these views.
		viewHolder.ll_head.setVisibility(View.GONE);
		viewHolder.iv_type.setVisibility(View.GONE);

		// 第一行的内容
		final BaseBaskSingleInfo baseBaskSingleInfo = list.get(position);
		viewHolder.tv_content.setText(baseBaskSingleInfo.getBasksinglecontent());
		if (baseBaskSingleInfo.isIspraise()) {
			viewHolder.iv_praise.setImageResource(R.drawable.zan_icon_2);
		} else {
			viewHolder.iv_praise.setImageResource(R.drawable.zan_icon_1);
		}
		// Adding an empty string makes the count a String, so setText shows the number as text.
		viewHolder.tv_praise_num.setText(baseBaskSingleInfo.getPraise() + "");
		viewHolder.tv_comment_num.setText(baseBaskSingleInfo.getMessage() + "");

		// 加载标签
		String tags = baseBaskSingleInfo.getTags();
		try {
			// 删除所有子控件
			if (viewHolder.mvg_tag.getChildCount() > 0) {
				viewHolder.mvg_tag.removeAllViews();
			}
			// If the text is not a valid JSON array, the catch below leaves the row without tags;
			// a bad element part-way stops the loop but keeps the tags already added.
			JSONArray jsonarr = new JSONArray(tags);
			int arrLen = jsonarr.length();
			for (int j = 0; j < arrLen; j++) {
				JSONObject jso = jsonarr.getJSONObject(j);
				final int tagId = jso.getInt("tagid");
				final TextView tv = new TextView(context);
				tv.setTextSize(14);
				tv.setTextColor(context.getResources().getColor(R.color.color_red1));
				ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// A raw value of 30 pixels, not scaled by screen density.
				mlp.leftMargin = 30;
				tv.setLayoutParams(mlp);
				tv.setText(jso.getString("tagtitle"));
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tools.toastShow(tv.getText().toString() + "    "
								+ tagId);
						// Opens a new TagActivity for the tapped tag, passing its title and id.
						Intent i = new Intent(context, TagActivity.class);
						i.putExtra("tagtitle", tv.getText().toString());
						i.putExtra("tagid", tagId);
						((TagActivity) context).startActivity(i);
					}
				});
				viewHolder.mvg_tag.addView(tv);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// 设置显示图片
		String goodsImages = baseBaskSingleInfo.getGoodsImags();
		try {
			// 删除所有子控件
			if (viewHolder.ll_small_pic.getChildCount() > 0) {
				viewHolder.ll_small_pic.removeAllViews();
			}
			JSONArray jsonArray = new JSONArray(goodsImages);
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// optString returns an empty string for a missing key, so a missing image does not
				// throw.
				final String bigImageUrl = jsonObject.optString("goodsfullimg");
				String smallImageUrl = jsonObject.optString("goodsimg");

				View view = inflater.inflate(R.layout.view_frame_pic, null,
						true);
				final View frame = view
						.findViewById(R.id.view_share_order_top_view_frame_1);
				ImageView iv_pic_1 = (ImageView) view
						.findViewById(R.id.view_share_order_top_iv_pic_1);
				// Only the thumbnail whose index equals selectIndex shows its frame and loads the
				// large picture; if selectIndex matches no index, for example 3 with two images,
				// no large image is loaded during this bind.
				if (i == baseBaskSingleInfo.getSelectIndex()) {
					bitmapUtils.display(viewHolder.iv_big_pic, bigImageUrl);
					frame.setVisibility(View.VISIBLE);
				} else {
					frame.setVisibility(View.INVISIBLE);
				}

				bitmapUtils.display(iv_pic_1, smallImageUrl);

				viewHolder.ll_small_pic.addView(view);

				// Final copies so the click listener can capture the index and the holder.
				final int selectedIndex = i;
				final ViewHolder finalViewHolderr = viewHolder;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every thumbnail is assumed to be a FrameLayout whose first child is the
						// selection frame, as in view_frame_pic; all frames are hidden before the
						// tapped one is shown.
						int childCount = finalViewHolderr.ll_small_pic
								.getChildCount();
						for (int j = 0; j < childCount; j++) {
							FrameLayout fl = (FrameLayout) finalViewHolderr.ll_small_pic
									.getChildAt(j);
							fl.getChildAt(0).setVisibility(View.INVISIBLE);
						}

						frame.setVisibility(View.VISIBLE);
						// Stored on the item so that the next getView of this position, after
						// scrolling or recycling, frames the same thumbnail.
						baseBaskSingleInfo.setSelectIndex(selectedIndex);

						bitmapUtils
								.display(finalViewHolderr.iv_big_pic, bigImageUrl);
					}
				});

			}
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		// 点赞、评论、分享、点击图片事件
		final ViewHolder finalViewHolder1 = viewHolder;
		((LinearLayout) viewHolder.iv_praise.getParent())
				.setOnClickListener(new OnClickListener() {

					// The listener sits on the icon's parent LinearLayout, so the whole praise
					// area is clickable. With no token the user is sent to login; a post already
					// praised only shows a toast and sends no request.
					@Override
					public void onClick(View v) {
						// 点赞
						if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
							// 没有token，未登陆，到登陆界面
							Intent i = new Intent(context, LoginActivity.class);
							((TagActivity) context).startActivity(i);
						} else {
							// 已登陆用户
							// 判断是否已经点过赞了
							if (baseBaskSingleInfo.isIspraise()) {
								Tools.toastShow("您已点过赞");
							} else {
								// 点赞，修改本地图标，修改服务器点赞数据
								sendZan(baseBaskSingleInfo, finalViewHolder1.iv_praise,
										finalViewHolder1.tv_praise_num);
							}
						}
					}
				});
		((LinearLayout) viewHolder.iv_comment.getParent())
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 评论
						if (TextUtils.isEmpty(SharePerferenceHelper.getToken())) {
							// 没有token，未登陆，到登陆界面
							Intent i = new Intent(context, LoginActivity.class);
							((TagActivity) context).startActivity(i);
						} else {
							// 已登陆用户
							Intent i = new Intent(context,
									FindGoodCommentListActivity.class);
							// Opens the comment list with comment type 1 and the post id as
							// commentid.
							i.putExtra("commenttype", 1);
							i.putExtra("commentid",
									baseBaskSingleInfo.getBasksingleid());
							((TagActivity) context).startActivity(i);
						}
					}
				});
		((LinearLayout) viewHolder.iv_share.getParent())
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分享
						showShareDialog(baseBaskSingleInfo);
					}
				});
		viewHolder.iv_big_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The post id is passed as a String extra, not a number.
				Intent i0 = new Intent(context, ShareOrderPageActivity.class);
				i0.putExtra("basksingleid", baseBaskSingleInfo.getBasksingleid()
						+ "");
				((TagActivity) context).startActivity(i0);
			}
		});
		return convertView;
	}

	
	
	/**
	 * Posts token, type "1" and the post id as thumbid. On success it marks the item praised, adds
	 * one to its count, and updates the icon and count views given; otherwise it shows the
	 * server's message. Parse errors are printed and ignored, and the second callback does
	 * nothing.
	 */
	private void sendZan(final BaseBaskSingleInfo baseBaskSingleInfo, final ImageView img, final TextView tv_praise_num) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "1");
		params.put("thumbid", baseBaskSingleInfo.getBasksingleid() + "");

		String url = WebUtil.toUrl("thumbsup", WebUtil.FIND_GOODS_MODULE,
				null);
		WebUtil.sendRequestForPost(url, null, params, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					boolean flag = obj.getBoolean("success");
					if (flag) {
						Tools.toastShow("点赞成功");
						baseBaskSingleInfo.setIspraise(true);
						baseBaskSingleInfo.setPraise(baseBaskSingleInfo
								.getPraise() + 1);

						// The icon and count are set directly because the item changed but the
						// adapter is not told to redraw.
						img.setImageResource(R.drawable.zan_icon_2);
						tv_praise_num.setText(baseBaskSingleInfo.getPraise()
								+ "");

					} else {
						String msg = obj.getString("message");
						Tools.toastShow(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new IWebCallback() {

			@Override
			public void webCallback(String jsonString) {

			}
		});
	}

	/**
	 * Title and description are the post text cut to its first 50 characters; for example, an
	 * 80-character text gives its first 50, a 30-character text is used whole.
	 */
	public void showShareDialog(BaseBaskSingleInfo baseBaskSingleInfo) {
		ProShareDialog proShareDialog = new ProShareDialog((TagActivity) context);
		String title;
		String description;
		if (baseBaskSingleInfo.getBasksinglecontent().length() > 50) {
			title = baseBaskSingleInfo.getBasksinglecontent().substring(0, 50);
		} else {
			title = baseBaskSingleInfo.getBasksinglecontent();
		}
		description = title;
		String avatarImageUrl = "";
		try {
			JSONArray jsonArray = new JSONArray(
					baseBaskSingleInfo.getGoodsImags());
			// The share image is the first goodsfullimg; it stays empty when the array is empty or
			// cannot be parsed.
			if (jsonArray.length() > 0) {
				avatarImageUrl = jsonArray.getJSONObject(0)
						.optString("goodsfullimg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		proShareDialog.showShareDialog(title, description,
				baseBaskSingleInfo.getShareurl(), avatarImageUrl, false);

	}
	
}
