/*
 * Shelf screen with three category tabs, each a label plus an indicator view. initView looks up
 * the views on every resume, and setAdvanceTitleColor resets all three tabs and then highlights
 * the one whose clickable id matches the given view. The analytics onResume and onPause calls are
 * paired for session timing.
 */
package com.mileza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.TitleBar;

/**
 * @ClassName: AdvanceFoodActivity.java
 * @Description: 高级食品activity
 */
public class AdvanceFoodActivity extends BaseActivity
{

	private String text="";
	private TitleBar      advance_titlebar;
	private TextView      tv_advance_baojian;//保健食品
	private TextView	  tv_advance_muying;//母婴用品
	private TextView      tv_advance_xiuxian;//休闲美食
	private View          view_advance_baojian;
	private View          view_advance_muying;
	private View          view_advance_xiuxian;
	private GridView      gv_advance;
	private TextView      tv_advance_good_num;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelf_manage_advance);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);  //统计时长
		// Runs on every resume, so the lookups repeat each time; the fields stay null until the
		// first onResume, and setAdvanceTitleColor dereferences them.
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	private void initView() {
		advance_titlebar = (TitleBar)findViewById(R.id.advance_titlebar);
		
		tv_advance_baojian = (TextView)findViewById(R.id.tv_advance_baojian);
		tv_advance_muying = (TextView)findViewById(R.id.tv_advance_muying);
		tv_advance_xiuxian = (TextView)findViewById(R.id.tv_advance_xiuxian);
		
		view_advance_baojian = findViewById(R.id.view_advance_baojian);
		view_advance_muying = findViewById(R.id.view_advance_muying);
		view_advance_xiuxian = findViewById(R.id.view_advance_xiuxian);
		
		gv_advance = (GridView)findViewById(R.id.gv_advance);
		
		tv_advance_good_num = (TextView)findViewById(R.id.tv_advance_good_num);
		
	}
	
	
	/**
	 * Sets all three labels to the default color and hides all indicators, then styles only the
	 * matching tab, so exactly one tab is highlighted; an unknown id leaves none highlighted.
	 */
	public void setAdvanceTitleColor(View v){
		tv_advance_muying.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
		tv_advance_baojian.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
		tv_advance_xiuxian.setTextColor(getResources().getColor(R.color.shangcheng_text_color));
		
		
		view_advance_xiuxian.setVisibility(View.INVISIBLE);
		view_advance_baojian.setVisibility(View.INVISIBLE);
		view_advance_muying.setVisibility(View.INVISIBLE);
		
	   
		// Matches the clickable container ids (click_advance_*), not the ids of the label text
		// views.
		switch (v.getId()) {
		case R.id.click_advance_xiuxian:
			tv_advance_xiuxian.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			view_advance_xiuxian.setVisibility(View.VISIBLE);
			break;
		case R.id.click_advance_baojian:
			tv_advance_baojian.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			view_advance_baojian.setVisibility(View.VISIBLE);
			// Only this branch rewrites the count text; the other two tabs leave whatever text is
			// already shown.
			tv_advance_good_num.setText("保健食品共12件");
			
			break;
		case R.id.click_advance_muying:
			tv_advance_muying.setTextColor(getResources().getColor(R.color.banner_color_pressed));
			view_advance_muying.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
