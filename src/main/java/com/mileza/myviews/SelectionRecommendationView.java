/*
 * Builds one recommendation block from a MainEnty: a sized root view, a clickable top image, and
 * product rows underneath. bindData parses the entry's items JSON on the calling thread to set up
 * the top image. It then parses the JSON again on a worker thread, which inflates and fills one
 * row per data entry and posts the list to handler. The handler adds the rows only if the
 * timestamp in the message still matches the tag that bindData stored on the container, so only
 * the latest bind is shown. Taps open the entry's action through WebJumpUtil and send a statistics
 * call.
 */
package com.mileza.myviews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.fragment.XLConflictViewPager;
import com.mileza.fragment.XLLinearLayout;
import com.mileza.module.MainEnty;
import com.mileza.module.RecommendationDataEntity;
import com.mileza.module.RecommendationEntity;
import com.mileza.module.RecommendationTopImgEntity;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectionRecommendationView{

	private View selectionRecommendationView;

	private LayoutInflater inflater;

	private Context context;

	private LinearLayout select_recommendation_include;

	private SyncImageLoader syncImageLoader;

	private String tabType;

	private ImageView topImage;

	private String groupid;

	private String group_number;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs this
	 * object, so that thread must have one.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				long tag = msg.getData().getLong("tag", 0);
				long tags = (Long) (select_recommendation_include.getTag());
				// A result from an older bindData carries an older time and is dropped here, so
				// fast rebinding never mixes rows from two entries.
				if (tag == tags) {
					// Old rows are cleared only when a matching result arrives, so the previous
					// rows stay visible while the worker runs.
					select_recommendation_include.removeAllViews();
					@SuppressWarnings("unchecked")
					List<ObjectHolder> list = (List<ObjectHolder>) msg.obj;
					for (int i = 0; i < list.size(); i++) {
						final ObjectHolder objectHolder = list.get(i);
						select_recommendation_include.addView(objectHolder.item);
						objectHolder.mainimg
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Row positions are reported 1-based here, while the top
										// image reports 0, which keeps it distinct from the first
										// row.
										WebJumpUtil.jump(context, null, null,
												objectHolder.dataEntities.get(
														objectHolder.position)
														.getAction());
										// 友盟统计
										Tools.sendYouMengStatistics(context,
												tabType, groupid, group_number,
												objectHolder.position + 1,
												objectHolder.dataEntities.get(
														objectHolder.position)
														.getImage());
									}
								});
					}
				}
			}
		};
	};

	public SelectionRecommendationView(Context context, String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();

	}

	/** 初始化布局 */
	private void initView() {
		inflater = LayoutInflater.from(context);
		selectionRecommendationView = LayoutInflater.from(context).inflate(
				R.layout.selection_recommendation_item, null, true);

		select_recommendation_include = (LinearLayout) selectionRecommendationView
				.findViewById(R.id.select_recommendation_include);

		topImage = (ImageView)selectionRecommendationView.findViewById(R.id.select_recommendation_topimg) ;
	}

	/**
	 * The cast requires the inflated root of selection_recommendation_item to be an
	 * XLLinearLayout.
	 */
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
		((XLLinearLayout) selectionRecommendationView)
				.setXLConflictViewPager(xlConflictViewPager);
	}

	/**
	 * 设置布局中的数据
	 */
	public void bindData(final MainEnty mainEnty) {
		// Appending an empty string turns the group id into text whatever its type.
		groupid = mainEnty.getGroupid() + "";
		group_number = mainEnty.getGroup_number();
		setViewSize(mainEnty.getWidth(), mainEnty.getHeight());
		List<RecommendationEntity> entity = FastjsonTools.toJsonArray(
				mainEnty.getItems(), RecommendationEntity.class);

		// Requires the items JSON to hold at least one entity; only entity 0 is used, both for the
		// top image and for the row data.
		final RecommendationTopImgEntity imgEntity = FastjsonTools.toJsonObj(entity.get(0).getTopimg(), RecommendationTopImgEntity.class) ;
		setImageSize(topImage, imgEntity.getWidth(), imgEntity.getHeight()) ;
		syncImageLoader.loadImage(topImage, imgEntity.getImage(), 2, 0, 0, true, null) ;
		topImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebJumpUtil.jump(context, null, null,
						imgEntity.getAction());
				// 友盟统计
				Tools.sendYouMengStatistics(context,
						tabType, groupid, group_number,0, imgEntity.getImage());
			}
		});

		// Drops any result already queued by an earlier call, then stamps the container with this
		// call's time so results from earlier workers still running fail the tag check.
		handler.removeMessages(0);
		final long time = System.currentTimeMillis();
		select_recommendation_include.setTag(time);
		// The worker parses items again to reach entity 0's data list; the rows it inflates are
		// attached only when the handler receives them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 底下数据层
				List<RecommendationDataEntity> dataEntities = FastjsonTools
						.toJsonArray(FastjsonTools.toJsonArray(
								mainEnty.getItems(),
								RecommendationEntity.class).get(0).getData(),
								RecommendationDataEntity.class);
				int size = dataEntities.size();
				List<ObjectHolder> list = new ArrayList<ObjectHolder>();
				for (int i = 0; i < size; i++) {
					ObjectHolder objectHolder = new ObjectHolder();
					LinearLayout item = (LinearLayout) inflater.inflate(
							R.layout.selection_recommendation_item_img_layout,
							null, false);
					objectHolder.item = item;
					objectHolder.mainimg = (ImageView) item
							.findViewById(R.id.selection_recommendation_item_img);
					objectHolder.name1 = (TextView) item
							.findViewById(R.id.selection_recommendation_item_name);
					objectHolder.myPrice = (TextView) item
							.findViewById(R.id.selection_recommendation_myprice);
					objectHolder.marketPrice = (TextView) item
							.findViewById(R.id.selection_recommendation_marketprice);
					// Every holder shares the same list and keeps its own index; the click
					// listener later uses that index to read the row's action and image.
					objectHolder.dataEntities = dataEntities;
					objectHolder.position = i;
					list.add(objectHolder);
					// 初始化值
					objectHolder.name1.setText(objectHolder.dataEntities.get(
							objectHolder.position).getGoodsname());
					objectHolder.myPrice.setText(objectHolder.dataEntities.get(
							objectHolder.position).getMyprice());
					objectHolder.marketPrice.setText(Tools
							.getMarketPrice(objectHolder.dataEntities.get(
									objectHolder.position).getMarketprice()));
					// Image loading and sizing start here, before the row is attached to the
					// container.
					syncImageLoader.loadImage(objectHolder.mainimg,
							objectHolder.dataEntities.get(objectHolder.position)
									.getImage(),2, 0, 0, false,null);
					setImageSize(
							objectHolder.mainimg,
							objectHolder.dataEntities.get(objectHolder.position)
									.getImagewidth(),
							objectHolder.dataEntities.get(objectHolder.position)
									.getImageheight());
				}

				Bundle bundle = new Bundle();
				bundle.putLong("tag", time);
				Message message = new Message();
				message.obj = list;
				message.what = 0;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}).start();

	}

	/**
	 * AbsListView.LayoutParams sizes this root as a row of a list-type parent.
	 */
	private void setViewSize(String width, String height) {
		int[] s = new int[2];
		if (computSize(width, height, s)) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(s[0], s[1]);
			selectionRecommendationView.setLayoutParams(lp);

		}
	}

	/**
	 * Leaves the view's size unchanged when either string is empty or not a number.
	 */
	private void setImageSize(View imageView, String width, String height) {
		int[] size = new int[2];
		if (computSize(width, height, size)) {
			setImageSize(imageView, size[0], size[1]);
		}

	}

	/**
	 * The cast requires the view's current layout params to be LinearLayout.LayoutParams; the
	 * method edits that object in place and reapplies it.
	 */
	private void setImageSize(View view, int width, int height) {
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
	
	/**
	 * Width is a percentage of the screen width and height a percentage of that computed width,
	 * which fixes the aspect ratio. For example, width 50 and height 120 on a 1080-pixel screen
	 * give 540 by 648. The results go into size[0] and size[1]; true means both strings parsed.
	 */
	private boolean computSize(String width, String height, int[] size) {
		if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			return false;
		}
		try {
			float widthPercent = Float.valueOf(width) / 100;
			float heightPercent = Float.valueOf(height) / 100;
			size[0] = (int) (Tools.getScreenWidth() * widthPercent);
			size[1] = (int) (size[0] * heightPercent);
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}

	public View getSelectionRecommendationView() {
		return selectionRecommendationView;
	}

	/**
	 * One inflated row with its child views, plus the shared data list and the row's index into
	 * it.
	 */
	class ObjectHolder {
		LinearLayout item;

		ImageView mainimg;

		TextView name1;

		TextView myPrice;

		TextView marketPrice;

		List<RecommendationDataEntity> dataEntities;

		int position;
	}

}
