/*
 * A list adapter for a pull-to-refresh feed that mixes three row kinds (star shop, master say and
 * share order), picked per item from XunXianInfo.getType(). getView inflates the matching layout
 * once, stores its child views in a holder set as the view's tag, sizes image frames from the
 * screen width, and then binds the item's data and click handlers that open other activities.
 * Share-order rows also start network calls: deletion goes through a confirm dialog to
 * deleteBaskSingle, which removes the item from the shared list and refreshes. Praising goes
 * through sendZan, which updates the info object and the row's views in place. Many handlers cast
 * context to NewXunXianActivity, so the adapter must be built with that activity.
 */
package com.mileza.adapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.MyViewGroup;
import com.mileza.fragment.ProShareDialog;
import com.mileza.module.BaskSingleInfo;
import com.mileza.module.GoodsOfStarShopInfo;
import com.mileza.module.MasterSayInfo;
import com.mileza.module.StarShopInfo;
import com.mileza.module.XunXianInfo;
import com.mileza.ui.FindGoodCommentListActivity;
import com.mileza.ui.GoodDetailActivity;
import com.mileza.ui.LoginActivity;
import com.mileza.ui.MasterSayActivity;
import com.mileza.ui.NewXunXianActivity;
import com.mileza.ui.ShareOrderPageActivity;
import com.mileza.ui.ShopPreviewActivity;
import com.mileza.ui.TagActivity;
import com.mileza.utils.CircularImage;
import com.mileza.utils.FastjsonTools;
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

public class NewXuanXianAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * One image loader serves every row. The constructor turns on its alpha animation before any
	 * row is bound.
	 */
	private SyncImageLoader syncImageLoader;
	/**
	 * This is the caller's list object itself, not a copy. deleteBaskSingle removes entries from
	 * it, so the owner sees the removal too.
	 */
	private List<XunXianInfo> list;
	private PullToRefreshListView pullToRefreshListView;

	public NewXuanXianAdapter(Context context,
			PullToRefreshListView pullToRefreshListView,
			List<XunXianInfo> list) {
		this.context = context;
		this.pullToRefreshListView = pullToRefreshListView;
		this.list = list;
		inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(true);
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
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Values returned by getItemViewType must stay in the range 0 to ITEM_TYPE_COUNT - 1.
	 * BaseAdapter requires this so that ListView recycles views per type, and adding a row kind
	 * means raising the count.
	 */
	static class ViewType {
		public static final int VIEW_TYPE_STAR_SHOP = 0;
		public static final int VIEW_TYPE_MASTER_SAY = 1;
		public static final int VIEW_TYPE_SHARE_ORDER = 2;
		public static final int ITEM_TYPE_COUNT = 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Server types 0, 1 and 2 map to the same view types. Any other value falls through to the
		// default and is drawn as a star shop row. For example, type 5 gives view type 0 and reads
		// getStarShopInfo().
		XunXianInfo xunXianInfo = (XunXianInfo) getItem(position);
		int value = xunXianInfo.getType();
		// 0starshop 1mastersay 2shareorder
		int viewType = 0;
		switch (value) {
		case 0:
			viewType = ViewType.VIEW_TYPE_STAR_SHOP;
			break;
		case 1:
			viewType = ViewType.VIEW_TYPE_MASTER_SAY;
			break;
		case 2:
			viewType = ViewType.VIEW_TYPE_SHARE_ORDER;
			break;
		default:
			break;
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.ITEM_TYPE_COUNT;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only one of the three holders is non-null after the branches below, and it is the one
		// matching itemType. Each binding block uses only its own holder.
		final XunXianInfo xunXianInfo = list.get(position);
		int itemType = getItemViewType(position);
		StarShopViewHolder starShopViewHolder = null;
		MasterSayViewHolder masterSayViewHolder = null;
		ShareOrderViewHolder shareOrderViewHolder = null;

		// A new view is inflated only when nothing is offered for reuse. ListView hands back
		// recycled views only for the same view type, so the tag cast in the else branch always
		// meets the holder class stored here.
		if (convertView == null) {
			// inflate a new view and setup the view holder for future use
			if (itemType == ViewType.VIEW_TYPE_STAR_SHOP) {
				starShopViewHolder= new StarShopViewHolder();
				convertView = inflater.inflate(
						R.layout.view_star_shop_item, null, true);
				starShopViewHolder.iv_photo = (CircularImage) convertView
						.findViewById(R.id.view_star_shop_iv_photo);
				starShopViewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.view_star_shop_tv_title);
				starShopViewHolder.tv_des = (TextView) convertView
						.findViewById(R.id.view_star_shop_tv_des);
				starShopViewHolder.fl_pic_1 = (FrameLayout) convertView
						.findViewById(R.id.view_star_shop_fl_1);
				starShopViewHolder.fl_pic_2 = (FrameLayout) convertView
						.findViewById(R.id.view_star_shop_fl_2);
				starShopViewHolder.fl_pic_3 = (FrameLayout) convertView
						.findViewById(R.id.view_star_shop_fl_3);
				starShopViewHolder.iv_pic_1 = (ImageView) convertView
						.findViewById(R.id.view_star_shop_iv_pic_1);
				starShopViewHolder.iv_pic_2 = (ImageView) convertView
						.findViewById(R.id.view_star_shop_iv_pic_2);
				starShopViewHolder.iv_pic_3 = (ImageView) convertView
						.findViewById(R.id.view_star_shop_iv_pic_3);
				starShopViewHolder.tv_price_1 = (TextView) convertView
						.findViewById(R.id.view_star_shop_tv_price_1);
				starShopViewHolder.tv_price_2 = (TextView) convertView
						.findViewById(R.id.view_star_shop_tv_price_2);
				starShopViewHolder.tv_price_3 = (TextView) convertView
						.findViewById(R.id.view_star_shop_tv_price_3);
				LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) starShopViewHolder.fl_pic_1.getLayoutParams();
				// Three square goods frames share the row with four gaps. If
				// Tools.getScreenWidth() returns 1080 and Tools.dip2px(context, 10) returns 30,
				// each side is (1080 - 30*4)/3 = 320. Integer division drops any remainder.
				int width = ((Tools.getScreenWidth()-Tools.dip2px(context, 10)*4)/3);
				lp_1.width=width;
				lp_1.height=width;
				starShopViewHolder.fl_pic_1.setLayoutParams(lp_1);
				LinearLayout.LayoutParams lp_2 = (LinearLayout.LayoutParams) starShopViewHolder.fl_pic_2.getLayoutParams();
				lp_2.width=width;
				lp_2.height=width;
				starShopViewHolder.fl_pic_2.setLayoutParams(lp_2);
				LinearLayout.LayoutParams lp_3 = (LinearLayout.LayoutParams) starShopViewHolder.fl_pic_3.getLayoutParams();
				lp_3.width=width;
				lp_3.height=width;
				starShopViewHolder.fl_pic_3.setLayoutParams(lp_3);
				convertView.setTag(starShopViewHolder);
			} else if (itemType == ViewType.VIEW_TYPE_MASTER_SAY) {
				masterSayViewHolder= new MasterSayViewHolder();
				convertView = inflater.inflate(
						R.layout.view_master_say_item, null, true);
				masterSayViewHolder.iv_photo = (CircularImage) convertView
						.findViewById(R.id.view_master_say_item_iv_photo);
				masterSayViewHolder.iv_pic = (ImageView) convertView
						.findViewById(R.id.view_master_say_item_iv_pic);
				masterSayViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.view_master_say_item_tv_name);
				masterSayViewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.view_master_say_item_tv_title);
				masterSayViewHolder.tv_subtitle = (TextView) convertView
						.findViewById(R.id.view_master_say_item_tv_subtitle);
				
				// The master picture is made a square as wide as the screen. This is done once at
				// inflation, since the size does not depend on the item.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) masterSayViewHolder.iv_pic.getLayoutParams();
				lp.width=Tools.getScreenWidth();
				lp.height=Tools.getScreenWidth();
				masterSayViewHolder.iv_pic.setLayoutParams(lp);
				convertView.setTag(masterSayViewHolder);
			} else if (itemType == ViewType.VIEW_TYPE_SHARE_ORDER) {
				shareOrderViewHolder= new ShareOrderViewHolder();
				convertView = inflater.inflate(
						R.layout.share_order_top, null, true);
				shareOrderViewHolder.iv_photo = (CircularImage) convertView
						.findViewById(R.id.view_share_order_top_iv_photo);
				shareOrderViewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.view_share_order_top_tv_name);
				shareOrderViewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.view_share_order_top_tv_time);
				shareOrderViewHolder.btn_delete = (Button) convertView
						.findViewById(R.id.view_share_order_top_btn_delete);
				shareOrderViewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.view_share_order_top_tv_content);
				shareOrderViewHolder.tv_praise_num = (TextView) convertView
						.findViewById(R.id.view_share_order_top_tv_praise_num);
				shareOrderViewHolder.tv_comment_num = (TextView) convertView
						.findViewById(R.id.view_share_order_top_tv_comment_num);
				shareOrderViewHolder.iv_big_pic = (ImageView) convertView
						.findViewById(R.id.view_share_order_top_iv_big_pic);
				shareOrderViewHolder.iv_praise = (ImageView) convertView
						.findViewById(R.id.view_share_order_top_iv_praise);
				shareOrderViewHolder.iv_comment = (ImageView) convertView
						.findViewById(R.id.view_share_order_top_iv_comment);
				shareOrderViewHolder.iv_share = (ImageView) convertView
						.findViewById(R.id.view_share_order_top_iv_share);
				shareOrderViewHolder.ll_small_pic = (LinearLayout) convertView
						.findViewById(R.id.view_share_order_top_ll_small_pic);
				shareOrderViewHolder.mvg_tag = (MyViewGroup) convertView
						.findViewById(R.id.view_share_order_top_mvg_tag);
				shareOrderViewHolder.fl_pic = (FrameLayout) convertView
						.findViewById(R.id.view_share_order_top_fl_pic);
				// The share-order photo frame is likewise a full-width square, fixed when the row
				// is first inflated.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareOrderViewHolder.fl_pic.getLayoutParams();
				layoutParams.width=Tools.getScreenWidth();
				layoutParams.height=Tools.getScreenWidth();
				shareOrderViewHolder.fl_pic.setLayoutParams(layoutParams);
				convertView.setTag(shareOrderViewHolder);
			}
		} else {
			// view already defined, retrieve view holder
			if(itemType==ViewType.VIEW_TYPE_STAR_SHOP){
				starShopViewHolder=(StarShopViewHolder) convertView.getTag();
			}
			else if(itemType==ViewType.VIEW_TYPE_MASTER_SAY){
				masterSayViewHolder=(MasterSayViewHolder) convertView.getTag();
			}
			else if(itemType==ViewType.VIEW_TYPE_SHARE_ORDER){
				shareOrderViewHolder=(ShareOrderViewHolder) convertView.getTag();
			}
		}
		if (itemType == ViewType.VIEW_TYPE_STAR_SHOP) {
			final StarShopInfo starShopInfo = xunXianInfo.getStarShopInfo();
			if(starShopInfo!=null) {
				final String shopImg = starShopInfo.getShopimg();
				if(!TextUtils.isEmpty(shopImg))
					syncImageLoader.loadImage(starShopViewHolder.iv_photo,
							shopImg, 2, 0, 0, false, null);
				starShopViewHolder.tv_title.setText(starShopInfo.getShopname());
				// The literal text "null" from the shop data is shown as an empty description.
				if(starShopInfo.getShopintroduce().equals("null"))
					starShopViewHolder.tv_des.setText("");
				else
					starShopViewHolder.tv_des.setText(starShopInfo
							.getShopintroduce());

				String goods = starShopInfo.getGoods();
				// Goods arrive as a JSON string and are parsed into a list. Only the first three
				// fill the three fixed slots, by index. A slot with no goods has its image, tag,
				// price and listener cleared, so a recycled row does not keep the previous shop's
				// goods. For example, size 2 fills slots 1 and 2 and clears slot 3.
				final List<GoodsOfStarShopInfo> goodsOfStarShopInfoList = FastjsonTools.toJsonArray(goods,
						GoodsOfStarShopInfo.class);
				int size = goodsOfStarShopInfoList.size();
				if (size >= 1) {
					syncImageLoader.loadImage(starShopViewHolder.iv_pic_1,
							goodsOfStarShopInfoList.get(0).getGoodsimg(), 2, 0, 0, false, null);
					// The price is prefixed with the fullwidth currency sign U+FFE5.
					starShopViewHolder.tv_price_1
							.setText("\uffe5" + goodsOfStarShopInfoList.get(0).getGoodsprice());
					starShopViewHolder.iv_pic_1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener captures this bind's list and shop. Tapping opens the
							// goods detail with both ids passed as strings.
							Intent goods_intent = new Intent();
							goods_intent.setClass(context,
									GoodDetailActivity.class);
							goods_intent.putExtra("param_good_id", ""
									+ goodsOfStarShopInfoList.get(0).getGoodsid());
							goods_intent.putExtra("shopid", ""+starShopInfo.getShopid());
							context.startActivity(goods_intent);
						}
					});
				} else {
					starShopViewHolder.iv_pic_1.setImageDrawable(null);
					starShopViewHolder.iv_pic_1.setTag(null);
					starShopViewHolder.tv_price_1.setText("");
					starShopViewHolder.iv_pic_1.setOnClickListener(null);
				}
				if (size >= 2) {
					syncImageLoader.loadImage(starShopViewHolder.iv_pic_2,
							goodsOfStarShopInfoList.get(1).getGoodsimg(), 2, 0, 0, false, null);
					starShopViewHolder.tv_price_2
							.setText("\uffe5" + goodsOfStarShopInfoList.get(1).getGoodsprice());
					starShopViewHolder.iv_pic_2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent goods_intent = new Intent();
							goods_intent.setClass(context,
									GoodDetailActivity.class);
							goods_intent.putExtra("param_good_id", ""
									+ goodsOfStarShopInfoList.get(1).getGoodsid());
							goods_intent.putExtra("shopid", ""+starShopInfo.getShopid());
							context.startActivity(goods_intent);
						}
					});
				} else {
					starShopViewHolder.iv_pic_2.setImageDrawable(null);
					starShopViewHolder.iv_pic_2.setTag(null);
					starShopViewHolder.tv_price_2.setText("");
					starShopViewHolder.iv_pic_2.setOnClickListener(null);
				}
				if (size >= 3) {
					syncImageLoader.loadImage(starShopViewHolder.iv_pic_3,
							goodsOfStarShopInfoList.get(2).getGoodsimg(), 2, 0, 0, false, null);
					starShopViewHolder.tv_price_3
							.setText("\uffe5" + goodsOfStarShopInfoList.get(2).getGoodsprice());
					starShopViewHolder.iv_pic_3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent goods_intent = new Intent();
							goods_intent.setClass(context,
									GoodDetailActivity.class);
							goods_intent.putExtra("param_good_id", ""
									+ goodsOfStarShopInfoList.get(2).getGoodsid());
							goods_intent.putExtra("shopid", ""+starShopInfo.getShopid());
							context.startActivity(goods_intent);
						}
					});
				} else {
					starShopViewHolder.iv_pic_3.setImageDrawable(null);
					starShopViewHolder.iv_pic_3.setTag(null);
					starShopViewHolder.tv_price_3.setText("");
					starShopViewHolder.iv_pic_3.setOnClickListener(null);
				}
			}
			
			// The photo listener is replaced on every bind. It is null when there is no shop info,
			// so a recycled row never opens a shop from an earlier item.
			starShopViewHolder.iv_photo.setOnClickListener(starShopInfo == null ? null : new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,ShopPreviewActivity.class);
					intent.putExtra("shopid", ""+starShopInfo.getShopid());
					context.startActivity(intent);
				}
			});
			
		} else if (itemType == ViewType.VIEW_TYPE_MASTER_SAY) {
			final MasterSayInfo masterSayinfo = xunXianInfo.getMasterSayInfo();
			String masterIcon = masterSayinfo.getMastericon();
			if(!TextUtils.isEmpty(masterIcon))
				syncImageLoader.loadImage(masterSayViewHolder.iv_photo,
					masterIcon, 2, 0, 0, false, null);
			// The big picture is loaded without an emptiness check, unlike the avatar above.
			syncImageLoader.loadImage(masterSayViewHolder.iv_pic,
					masterSayinfo.getMasterimg(), 2, 0, 0, false, null);
			masterSayViewHolder.tv_name.setText(masterSayinfo.getMastername());
			masterSayViewHolder.tv_title.setText(masterSayinfo.getTitle());
			masterSayViewHolder.tv_subtitle.setText(masterSayinfo.getSubtitle());
			// The whole row is the click target. The listener is replaced on each bind, and it
			// passes the activity's status bar height and the master id to the next screen.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,MasterSayActivity.class);
					intent.putExtra("statusbar_height", ((NewXunXianActivity)context).statusBarHeight);
					intent.putExtra("masterid", masterSayinfo.getMastertid());
					((NewXunXianActivity)context).startActivity(intent);
				}
			});
		} else if (itemType == ViewType.VIEW_TYPE_SHARE_ORDER) {
			final BaskSingleInfo baskSingleinfo = xunXianInfo.getBaskSingleInfo();
			String userImage = baskSingleinfo.getUserimg();
			if(!TextUtils.isEmpty(userImage))
				syncImageLoader.loadImage(shareOrderViewHolder.iv_photo,userImage,
					2,0,0,false,null);
			shareOrderViewHolder.tv_name.setText(baskSingleinfo
					.getBasksinglename());
			shareOrderViewHolder.tv_time.setText(baskSingleinfo.getBasksingletime());
			shareOrderViewHolder.tv_content.setText(baskSingleinfo
					.getBasksinglecontent());
			// The delete button shows only when the item says it may be deleted. GONE also removes
			// its space from the layout.
			if (baskSingleinfo.isCandelete())
				shareOrderViewHolder.btn_delete.setVisibility(View.VISIBLE);
			else
				shareOrderViewHolder.btn_delete.setVisibility(View.GONE);
			// zan_icon_2 marks an item the user has already praised, and zan_icon_1 marks one not
			// yet praised.
			if (baskSingleinfo.isIspraise())
				shareOrderViewHolder.iv_praise
						.setImageResource(R.drawable.zan_icon_2);
			else
				shareOrderViewHolder.iv_praise
						.setImageResource(R.drawable.zan_icon_1);
			shareOrderViewHolder.tv_praise_num.setText(""
					+ baskSingleinfo.getPraise());
			shareOrderViewHolder.tv_comment_num.setText(""
					+ baskSingleinfo.getMessage());
			String tags = baskSingleinfo.getTags();
			try {
				// Old tag views are removed before parsing, so re-binding a recycled row does not
				// pile up tags. Each element needs an int "tagid" and a string "tagtitle". A
				// missing key or an invalid array throws JSONException, which is caught, leaving
				// only the tags added before the failure.
				if (shareOrderViewHolder.mvg_tag.getChildCount() > 0) {
					shareOrderViewHolder.mvg_tag.removeAllViews();
				}
				final JSONArray jsonarr = new JSONArray(tags);
				int arrLen=jsonarr.length();
				for(int j=0;j<arrLen;j++){
					final JSONObject jso = jsonarr.getJSONObject(j);
					final int tagId=jso.getInt("tagid");
					final TextView tv=new TextView(context);
					tv.setTextSize(14);
					tv.setTextColor(context.getResources().getColor(R.color.color_red1));
					MarginLayoutParams mlp=new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, 
								MarginLayoutParams.WRAP_CONTENT);
					// The left margin of 30 is raw pixels, not density-scaled.
					mlp.leftMargin=30;
					tv.setLayoutParams(mlp);
					tv.setText(jso.getString("tagtitle"));
					tv.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							Intent i=new Intent(context,TagActivity.class);
							// The tag screen receives the displayed title text and the numeric tag
							// id.
							i.putExtra("tagtitle", tv.getText().toString());
							i.putExtra("tagid", tagId);
							((NewXunXianActivity)context).startActivity(i);
						}
					});
					shareOrderViewHolder.mvg_tag.addView(tv);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String goodsImages = baskSingleinfo.getGoodsImags();
			try {
				// Thumbnails are rebuilt on each bind, one inflated view_frame_pic per image.
				// optString returns an empty string for a missing key. Only the index equal to
				// getSelectIndex() gets a visible highlight frame and feeds the big picture. For
				// example, with three images and selectIndex 1, the second thumbnail is framed and
				// its "goodsfullimg" fills iv_big_pic. An out-of-range index loads no big picture
				// on this bind.
				if (shareOrderViewHolder.ll_small_pic.getChildCount() > 0) {
					shareOrderViewHolder.ll_small_pic.removeAllViews();
				}
				JSONArray jsonArray = new JSONArray(goodsImages);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					final String bigImageUrl = jsonObject
							.optString("goodsfullimg");
					final String smallImageUrl = jsonObject
							.optString("goodsimg");
					View view = inflater.inflate(R.layout.view_frame_pic, null,
							true);
					final View frame = view
							.findViewById(R.id.view_share_order_top_view_frame_1);
					ImageView iv_pic_1 = (ImageView) view
							.findViewById(R.id.view_share_order_top_iv_pic_1);
					if (i == baskSingleinfo.getSelectIndex()) {
						syncImageLoader.loadImage(
								shareOrderViewHolder.iv_big_pic, bigImageUrl, 2,
								0, 0, false, null);
						frame.setVisibility(View.VISIBLE);
					} else
						frame.setVisibility(View.INVISIBLE);
					syncImageLoader.loadImage(iv_pic_1, smallImageUrl, 2, 0, 0,
							false, null);
					shareOrderViewHolder.ll_small_pic.addView(view);
					// Final copies let the listener capture the loop index and the holder, which
					// are not final.
					final int selectedIndex = i;
					final ShareOrderViewHolder finalShareOrderViewHolder=shareOrderViewHolder;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The handler hides child 0 of every thumbnail root, which must be a
							// FrameLayout whose first child is the highlight, then shows this one.
							// It records the choice in the info object so later binds after
							// scrolling keep it, and loads that image's full-size URL.
							int childCount = finalShareOrderViewHolder.ll_small_pic.getChildCount();
							for (int j = 0; j < childCount; j++) {
								FrameLayout fl = (FrameLayout) finalShareOrderViewHolder.ll_small_pic
										.getChildAt(j);
								fl.getChildAt(0).setVisibility(View.INVISIBLE);
							}
							frame.setVisibility(View.VISIBLE);
							baskSingleinfo.setSelectIndex(selectedIndex);
							syncImageLoader.loadImage(
									finalShareOrderViewHolder.iv_big_pic, bigImageUrl, 2, 0, 0,
									false, null);
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			final ShareOrderViewHolder finalShareOrderViewHolder=shareOrderViewHolder;
			shareOrderViewHolder.iv_big_pic
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the big picture opens the share-order page, with its id
							// passed as a string.
							Intent i0 = new Intent(context,
									ShareOrderPageActivity.class);
							i0.putExtra("basksingleid", ""
									+ baskSingleinfo.getBasksingleid());
							((NewXunXianActivity)context).startActivity(i0);
						}
					});
			((LinearLayout) shareOrderViewHolder.iv_praise.getParent())
					.setOnClickListener(new OnClickListener() {
						// The click target is the praise icon's parent layout. Without a saved
						// token the user is sent to login. An item already praised only shows a
						// toast ("您已点过赞", already liked). Otherwise sendZan is called with this
						// row's views.
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(SharePerferenceHelper
									.getToken())) {
								Intent i = new Intent(context,
										LoginActivity.class);
								((NewXunXianActivity)context).startActivity(i);
							} else {
								if (baskSingleinfo.isIspraise())
									Tools.toastShow("您已点过赞");
								else
									sendZan(baskSingleinfo,
											finalShareOrderViewHolder.iv_praise,
											finalShareOrderViewHolder.tv_praise_num);
							}
						}
					});

			((LinearLayout) shareOrderViewHolder.iv_comment.getParent())
					.setOnClickListener(new OnClickListener() {
						// The comment area also requires a token. It opens the comment list with
						// commenttype 1 and the share-order id as commentid.
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(SharePerferenceHelper
									.getToken())) {
								Intent i = new Intent(context,
										LoginActivity.class);
								((NewXunXianActivity)context).startActivity(i);
							} else {
								Intent i = new Intent(context,
										FindGoodCommentListActivity.class);
								i.putExtra("commenttype", 1);
								i.putExtra("commentid",
										baskSingleinfo.getBasksingleid());
								((NewXunXianActivity)context).startActivity(i);
							}
						}
					});

			((LinearLayout) shareOrderViewHolder.iv_share.getParent())
					.setOnClickListener(new OnClickListener() {
						// An empty share URL shows a toast saying the post has not passed review
						// and cannot be shared yet. Otherwise the share dialog opens.
						@Override
						public void onClick(View v) {
							if(TextUtils.isEmpty(baskSingleinfo.getShareurl()))
								Tools.toastShow("晒单未通过审核，暂不能分享");
							else
								showShareDialog(baskSingleinfo);
						}
					});
			shareOrderViewHolder.btn_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Deletion always asks for confirmation first. The whole XunXianInfo is passed
					// so it can be removed from the list on success.
					showDeleteBaskSingleDialog(xunXianInfo,String.valueOf(baskSingleinfo.getBasksingleid()));
				}
			});

		}

		return convertView;
	}
	
	/**
	 * Builds a confirm dialog from view_no_title_dialog. The left button only dismisses it, and
	 * the right button starts the delete request and then dismisses it.
	 */
	private void showDeleteBaskSingleDialog(final XunXianInfo xunXianInfo,final String basksingleid){
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.view_no_title_dialog);
		// The window's default background is replaced by an empty drawable, so only the layout's
		// own drawing shows.
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		TextView tv_message=(TextView) dialog.findViewById(R.id.view_no_title_dialog_tv_message);
		Button btn_left=(Button) dialog.findViewById(R.id.view_no_title_dialog_btn_left);
		Button btn_right=(Button) dialog.findViewById(R.id.view_no_title_dialog_btn_right);
		tv_message.setText("您是否确定删除此晒单？");
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteBaskSingle(xunXianInfo,basksingleid);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows a loading dialog and sends the token and share-order id as URL parameters to the
	 * "deletebasksingle" endpoint. Both callbacks hide the loading dialog.
	 */
	private void deleteBaskSingle(final XunXianInfo xunXianInfo,final String basksingleid){
		LoadingDialog.showLoadingDialog(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("basksingleid", basksingleid);
		String url = WebUtil.toUrl("deletebasksingle", WebUtil.FIND_GOODS_MODULE
				, params);
		WebUtil.sendRequest(url, null, new IWebCallback() {
			@Override
			public void webCallback(String jsonString) {
				LoadingDialog.hideLoadingDialog();
				// The item is removed and the list refreshed only when WebUtil.isSuccessCallback
				// accepts the response. list.remove(Object) drops the first element equal to
				// xunXianInfo.
				if(WebUtil.isSuccessCallback(jsonString)){
					list.remove(xunXianInfo);
					notifyDataSetChanged();
					Tools.toastShow("晒单删除成功");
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
	 * Posts a praise request with token, type "1" and the share-order id as thumbid. The icon is
	 * made unclickable while the request runs, and either callback restores it.
	 */
	private void sendZan(final BaskSingleInfo baskSingleinfo, final ImageView img,
			final TextView tv_praise_num) {
		img.setClickable(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SharePerferenceHelper.getToken());
		params.put("type", "1");
		params.put("thumbid", "" + baskSingleinfo.getBasksingleid());

		String url = WebUtil.toUrl("thumbsup", WebUtil.FIND_GOODS_MODULE, null);
		WebUtil.sendRequestForPost(url, null, params,
				new IWebCallback() {

					@Override
					public void webCallback(String jsonString) {
						img.setClickable(true);
						try {
							JSONObject obj = new JSONObject(jsonString);
							boolean flag = obj.getBoolean("success");
							// On success the info object itself is updated, so later binds show
							// the praised state. For example, praise 7 becomes 8, and the icon
							// switches to zan_icon_2. On failure the server's "message" is shown.
							// Any parse error is only logged.
							if (flag) {
								Tools.toastShow("点赞成功");
								baskSingleinfo.setIspraise(true);
								baskSingleinfo.setPraise(baskSingleinfo.getPraise()+1);
								img.setImageResource(R.drawable.zan_icon_2);
								tv_praise_num.setText(""+baskSingleinfo.getPraise());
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
						img.setClickable(true);
					}
				});
	}

	/**
	 * Shares a share-order item through ProShareDialog; context must be a NewXunXianActivity.
	 */
	public void showShareDialog(final BaskSingleInfo baskSingleInfo) {
		final ProShareDialog proShareDialog = new ProShareDialog((NewXunXianActivity)context);
		// The title is the content cut to its first 50 characters. For example, 80 characters give
		// substring(0, 50), while content of 50 or fewer is used whole. The description repeats
		// the title.
		String title = baskSingleInfo.getBasksinglecontent().length()>50?baskSingleInfo.getBasksinglecontent().substring(0, 50):baskSingleInfo.getBasksinglecontent();
		String description = title;
		String bigImageUrl = "";
		try {
			// The share image is the first goods entry's "goodsfullimg". It stays an empty string
			// when the array is empty or fails to parse.
			JSONArray jsonArray = new JSONArray(baskSingleInfo.getGoodsImags());
			if (jsonArray.length() > 0) 
				bigImageUrl = jsonArray.getJSONObject(0).optString("goodsfullimg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		proShareDialog.showShareDialog(title, description,
					baskSingleInfo.getShareurl(),  bigImageUrl, false);
	}
	
	/**
	 * Holds the share-order row's child views so findViewById runs only when the row is inflated.
	 * mvg_tag and ll_small_pic are refilled on every bind.
	 */
	class ShareOrderViewHolder{
		CircularImage iv_photo;
		TextView tv_name;
		TextView tv_time;
		Button btn_delete;
		TextView tv_content;
		TextView tv_praise_num;
		TextView tv_comment_num;
		ImageView iv_big_pic;
		ImageView iv_praise;
		ImageView iv_comment;
		ImageView iv_share;
		MyViewGroup mvg_tag;
		LinearLayout ll_small_pic;
		FrameLayout fl_pic;
	}
	
	/**
	 * Holds the star-shop row's views. The three fl_pic frames are resized to squares once, at
	 * inflation, and each iv_pic/tv_price pair forms one goods slot.
	 */
	class StarShopViewHolder{
		CircularImage iv_photo;
		TextView tv_title;
		TextView tv_des;
		ImageView iv_pic_1;
		ImageView iv_pic_2;
		ImageView iv_pic_3;
		TextView tv_price_1;
		TextView tv_price_2;
		TextView tv_price_3;
		
		FrameLayout fl_pic_1;
		FrameLayout fl_pic_2;
		FrameLayout fl_pic_3;
	}
	
	/**
	 * Holds the master-say row's views. iv_pic sits in a FrameLayout, which is why its params are
	 * cast to FrameLayout.LayoutParams.
	 */
	class MasterSayViewHolder{
		CircularImage iv_photo;
		ImageView iv_pic;
		TextView tv_name;
		TextView tv_title;
		TextView tv_subtitle;
	}
}
