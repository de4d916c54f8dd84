/*
 * Builds one of two mirrored three-image banner blocks and fills it from a JSON array of banner
 * entries. The constructor inflates the layout chosen by type and finds the three image views.
 * bindData parses the JSON into the shared data list. For each of the first three entries it sizes
 * the image from the entry's width and height percentages, loads the picture and attaches a click
 * handler. That handler opens the entry's action and reports the slot with the group id and
 * number. Callers take the finished view from getTView.
 */
package com.mileza.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.BannerSizeEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class TView {

	/**
	 * Selects view_t_left; TYPE_RIGHT selects view_t_right, and initView inflates nothing for any
	 * other value.
	 */
	public static final int TYPE_LEFT = 0;
	public static final int TYPE_RIGHT = 1;
	
	private Context context;
	private ImageView iv_1,iv_2,iv_3;
	private int type = TYPE_LEFT;
	/**
	 * Root of the inflated layout; both layouts must hold the three view_t_iv_* image ids.
	 */
	private View tView;
	/** 布局的数据实体 */
	private List<BannerSizeEnty> data = new ArrayList<BannerSizeEnty>();
	
	private SyncImageLoader syncImageLoader;
	/**
	 * tabType is fixed at construction, while groupid and group_number are replaced on every
	 * bindData and read by the click handlers only when a click happens.
	 */
	private String tabType;
	private String groupid;
	private String group_number;
	
	public TView(Context context, int type , String tabType){
		this.context = context;
		this.type = type;
		// Each instance owns its loader, and alpha animation is switched off for it.
		this.syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		// Runs last because it needs both context and type already set.
		initView();
	}
	
	/** 解析数据 */
	private void parseJsonData(String jsonData){
		// Replaces the whole list, so click handlers, which read this field when clicked, see the
		// entries of the latest bind.
		data = FastjsonTools.toJsonArray( jsonData , BannerSizeEnty.class);
	}
	
	private void initView(){
		/** 初始化布局 */
		if(type == TYPE_LEFT){
			// With a null root the attach flag has no effect and the layout's own root view is
			// returned.
			tView = LayoutInflater.from(context).inflate(R.layout.view_t_left, null, true);
		}else if(type == TYPE_RIGHT){
			tView = LayoutInflater.from(context).inflate(R.layout.view_t_right, null, true);
		}
		/** 初始化控件 */
		iv_1 = (ImageView) tView.findViewById(R.id.view_t_iv_1);
		iv_2 = (ImageView) tView.findViewById(R.id.view_t_iv_2);
		iv_3 = (ImageView) tView.findViewById(R.id.view_t_iv_3);
	}
	
	/** 设置ViewPager */
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager){
		((XLRelativeLayout)tView).setXLConflictViewPager(xlConflictViewPager);
	}
	
	/** 绑定数据 */
	public void bindData(String jsonData , String groupid , String group_number){
		parseJsonData(jsonData);
		this.groupid = groupid;
		this.group_number = group_number;
		// Only the first three entries are shown; extra entries are ignored, and with fewer
		// entries the remaining image views are left as they were.
		if(data.size() > 0){
			setImageSize(iv_1, data.get(0));
			syncImageLoader.loadImage(iv_1, data.get(0).getImage(), 2 , 0 , 0 , true , null);
			iv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checked again at click time because a later bindData may have replaced data
					// with a shorter list.
					if(data.size() < 1) return;
					WebJumpUtil.jump(context, null, null, data.get(0).getAction());
					// Qualifying with TView.this reads the outer fields' current values; the slot
					// index and image URL are reported with them.
					Tools.sendYouMengStatistics(context, tabType, TView.this.groupid, TView.this.group_number, 0 , data.get(0).getImage());
				}
			});
		}
		if(data.size() > 1){
			setImageSize(iv_2, data.get(1));
			syncImageLoader.loadImage(iv_2, data.get(1).getImage(), 2 , 0 , 0 , true , null);
			iv_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.size() < 2) return;
					WebJumpUtil.jump(context, null, null, data.get(1).getAction());
					Tools.sendYouMengStatistics(context, tabType, TView.this.groupid, TView.this.group_number, 1 , data.get(1).getImage());
				}
			});
		}
		if(data.size() > 2){
			setImageSize(iv_3, data.get(2));
			syncImageLoader.loadImage(iv_3, data.get(2).getImage(), 2 , 0 , 0 , true , null);
			iv_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(data.size() < 3) return;
					WebJumpUtil.jump(context, null, null, data.get(2).getAction());
					Tools.sendYouMengStatistics(context, tabType, TView.this.groupid, TView.this.group_number, 2 , data.get(2).getImage());
				}
			});
		}
	}
	
	private void setImageSize( ImageView imageView , BannerSizeEnty bannerSizeEnty){
		int[] size = new int[2];
		// The view's size changes only when both percentages parse; otherwise the size from the
		// layout stays.
		if(computSize(bannerSizeEnty, size)){
			setImageSize(imageView, size[0], size[1]);
		}
	}
	
	/** 设置大小 */
	private void setImageSize( ImageView imageView , int width , int height){
		// The cast requires each image's parent in both layouts to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = width; lp.height = height;
		imageView.setLayoutParams(lp);
	}
	
	/** 根据宽高比算出实际的宽和高 */
	private boolean computSize(BannerSizeEnty bannerSizeEnty , int[] size){
		// A null or empty width or height skips sizing and leaves size unwritten.
		if(TextUtils.isEmpty(bannerSizeEnty.getWidth()) || TextUtils.isEmpty(bannerSizeEnty.getHeight())){
			return false;
		}
		try {
			float widthPercent = Float.valueOf(bannerSizeEnty.getWidth()) / 100;
			float heightPercent = Float.valueOf(bannerSizeEnty.getHeight()) / 100;
			size[0] = (int)(Tools.getScreenWidth() * widthPercent);
			// Height is a share of the computed width, not of Tools.getScreenWidth(). If that
			// returns 1080 with width "50" and height "60", the result is 540 by 324, both
			// truncated to int.
			size[1] = (int)(size[0] * heightPercent);
		} catch (NumberFormatException e) {
			// Non-numeric text also skips sizing rather than failing the bind.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 获取view
	 */
	public View getTView(){
		return tView;
	}
	
}
