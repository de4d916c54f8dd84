/*
 * Shows a two-sided text block with an icon and title on each side, filled from the first object
 * of a JSON array. The constructor inflates the layout and finds its four views. bindData parses
 * the JSON, which sets the icons and titles and makes only the right title clickable, then stores
 * the group id and number. The click handler reads those two values when tapped.
 */
package com.mileza.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextBlockView {

	private Context context;
	
	/**
	 * Root view returned by getTextBlockView.
	 */
	private View textBlockView;
	private ImageView iv_left,iv_right;
	private TextView tv_left,tv_right;
	
	/** 图片加载辅助类 */
	private SyncImageLoader syncImageLoader;
	
	private String tabType;
	/**
	 * Set by bindData after parsing, but read by the click handler only on a tap, so the handler
	 * gets the bound values.
	 */
	private String groupid;
	private String group_number;
	
	public TextBlockView(Context context , String tabType){
		this.context = context;
		this.tabType = tabType;
		this.syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		initView();
	}
	
	/** 解析数据 */
	private void parseJsonData(String jsonData){
		try {
			// Text that is not a JSON array throws JSONException, which is caught below, leaving
			// the block unchanged.
			JSONArray jsonArray = new JSONArray(jsonData);
			if(jsonArray.length() > 0){
				// Only the first element is read; an empty array changes nothing.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				// getString throws if a key is missing, and all five are read before any view is
				// touched, so one absent key leaves the whole block unbound.
				final String lefticon = jsonObject.getString("lefticon");
				final String lefttitle = jsonObject.getString("lefttitle");
				final String righttitle = jsonObject.getString("righttitle");
				final String righticon = jsonObject.getString("righticon");
				final String rightaction = jsonObject.getString("rightaction");
				
				syncImageLoader.loadImage(iv_left, lefticon, 2, 0, 0 , false, null);
				syncImageLoader.loadImage(iv_right, righticon, 2, 0, 0, false, null);
				tv_left.setText(lefttitle);
				tv_right.setText(righttitle);
				// Only the right title gets a handler; the left side has no click action.
				tv_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebJumpUtil.jump(context, null, null, rightaction);
						// Reported as slot 0 with an empty image string, since this block has no
						// banner image.
						Tools.sendYouMengStatistics(context, tabType, groupid, group_number, 0 , "");
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 初始化布局 */
	private void initView(){
		textBlockView = LayoutInflater.from(context).inflate(R.layout.view_textblock, null, true);
		iv_left = (ImageView) textBlockView.findViewById(R.id.view_textblock_iv_left);
		iv_right = (ImageView) textBlockView.findViewById(R.id.view_textblock_iv_right);
		tv_left = (TextView) textBlockView.findViewById(R.id.view_textblock_tv_left);
		tv_right = (TextView) textBlockView.findViewById(R.id.view_textblock_tv_right);
	}
	
	/** 设置ViewPager */
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager){
		((XLRelativeLayout)textBlockView).setXLConflictViewPager(xlConflictViewPager);
	}
	
	/** 绑定数据 */
	public void bindData( String jsonData , String groupid , String group_number){
		parseJsonData(jsonData);
		this.groupid = groupid;
		this.group_number = group_number;
	}
	
	/** 返回View */
	public View getTextBlockView(){
		// Falls back to a blank View when textBlockView is null.
		return textBlockView == null ? new View(context) : textBlockView;
	}
	
}
