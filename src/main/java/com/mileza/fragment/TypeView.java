/*
 * Shows a horizontal row of images built from a MainEnty. bindData sizes the root view from the
 * entity's width and height percentages, parses its items into banner entries and rebuilds the
 * row. Each item gets one image view that is loaded, sized from its own percentages with 3-unit
 * side margins, and made clickable. A click opens the item's action and reports the group id and
 * number with the item index.
 */
package com.mileza.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.BannerSizeEnty;
import com.mileza.module.MainEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.List;

public class TypeView {

	private Context context;
	/** 布局控件 */
	private LinearLayout ll_group;
	
	/** 布局 */
	private View typeView;
	
	/** 图片加载辅助类 */
	private SyncImageLoader syncImageLoader;
	
	/**
	 * tabType is set once in the constructor; groupid and group_number are set on each bindData
	 * and read by the click handlers when tapped.
	 */
	private String tabType;
	private String groupid;
	private String group_number;
	
	public TypeView(Context context , String tabType){
		this.context = context;
		this.syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();
	}
	
	/** 初始化布局控件 */
	private void initView(){
		// The root must be an XLLinearLayout for setXLConflictViewPager's cast to succeed.
		typeView = LayoutInflater.from(context).inflate(R.layout.view_type, null, true);
		ll_group = (LinearLayout) typeView.findViewById(R.id.view_type_ll_group);
	}
	
	/** 设置ViewPager */
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager){
		((XLLinearLayout)typeView).setXLConflictViewPager(xlConflictViewPager);
	}
	
	/** 绑定数据 */
	@TargetApi(17) 
	public void bindData(MainEnty mainEnty){
		// Concatenating with "" turns getGroupid() into a String whatever its type.
		groupid = mainEnty.getGroupid()+"";
		group_number = mainEnty.getGroup_number();
		// The root is sized before the items, and left as it is if either percentage is missing or
		// not numeric.
		setViewSize(mainEnty.getWidth(), mainEnty.getHeight());
		final List<BannerSizeEnty> entity = FastjsonTools.toJsonArray(mainEnty.getItems() , BannerSizeEnty.class);
		int size = entity.size();
		// Clears the previous bind's images so a rebind does not append a second row.
		ll_group.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Added before sizing because setImageSize casts the view's layout params to
			// LinearLayout.LayoutParams, which are set only once the view is in ll_group.
			ll_group.addView(imageView);
			syncImageLoader.loadImage(imageView, entity.get(i).getImage(), 2, 0 , 0, true, null);
			setImageSize(imageView, entity.get(i).getWidth(), entity.get(i).getHeight());
			// Each handler captures its own copy of the loop index, so the third image always
			// reports index 2 and opens entity.get(2)'s action.
			final int finalI = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context, null, null, entity.get(finalI).getAction());
					Tools.sendYouMengStatistics(context, tabType, groupid, group_number, finalI , entity.get(finalI).getImage());
				}
			});
		}
	}
	
	private void setViewSize( String width , String height){
		int[] s = new int[2];
		if(computSize(width, height, s)){
			// AbsListView.LayoutParams means the root is meant to sit directly inside a list or
			// grid.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(s[0], s[1]);
			typeView.setLayoutParams(lp);
		}
	}
	
	private void setImageSize( ImageView imageView , String width , String height){
		int[] size = new int[2];
		if(computSize(width, height, size)){
			setImageSize(imageView, size[0], size[1]);
		}
	}
	
	/** 设置大小 */
	private void setImageSize( ImageView imageView , int width , int height){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = width; lp.height = height;
		// 3 is passed through Tools.dip2px for both the left and right margins of every image.
		lp.leftMargin = Tools.dip2px(context, 3);
		lp.rightMargin = Tools.dip2px(context, 3);
		imageView.setLayoutParams(lp);
	}

	/** 根据宽高比算出实际的宽和高 */
	private boolean computSize(String widthString , String heightString , int[] size){
		if(TextUtils.isEmpty(widthString) || TextUtils.isEmpty(heightString)){
			return false;
		}
		try {
			float widthPercent = Float.valueOf(widthString) / 100;
			float heightPercent = Float.valueOf(heightString) / 100;
			// Height is a share of the computed width. If Tools.getScreenWidth() returns 720 with
			// width "25" and height "100", the result is 180 by 180.
			size[0] = (int)(Tools.getScreenWidth() * widthPercent);
			size[1] = (int)(size[0] * heightPercent);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 获取view
	 */
	public View getTypeView(){
		return typeView;
	}
	
}
