/*
 * Builds a paged icon grid inside a ViewPager: the ten icon and label pairs are split into pages
 * of up to six GridInfo items, each page becomes a GridView, and a transparent blank page pads
 * each end. The constructor runs initData, initView, init_Point and initViewPager in that order,
 * since each step reads what the step before it filled in. Selecting a blank end page snaps the
 * pager back to the nearest real page, and a row of dots mirrors the selection. Grid taps are
 * reported through the nested OnItemClickListener, using the page index kept in currentPageIndex.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.adapter.GridViewAdapter;
import com.mileza.adapter.ViewPagerAdapter;
import com.mileza.module.GridInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerHelper implements AdapterView.OnItemClickListener{
	private Context context;
	private ViewPager viewPager;//页卡内容
	private LinearLayout ll_index;//索引
	/**
	 * imageResIds and texts are read by the same index, so both arrays must keep the same length
	 * and order.
	 */
	private int[] imageResIds = new int[] { R.drawable.maishoudian_woyaojinhuo_icon,
			  R.drawable.maishoudian_huojiaguanli_icon,
			  R.drawable.maishoudian_dianpuzhuangxiu_icon, R.drawable.maishoudian_dingdanguanli_icon,
			  R.drawable.maishoudian_yaoqingguanli_icon,
			  R.drawable.maishoudian_wodeshouru_icon,
			  R.drawable.xiaoshouguanli_icon_1,R.drawable.kehuguanli_icon_1,R.drawable.fenxiangdianpu_icon,R.drawable.shouquanzhengshu_icon};
	
	private String [] texts={"我要进货","货架管理","店铺装修","订单管理","邀请管理","我的收入","销售管理","客户管理","分享店铺","授权证书"};
	private ArrayList<View> pageViews; 
	private List<GridViewAdapter> pageAdapters=new ArrayList<GridViewAdapter>();
	private List<List<GridInfo>> list=new ArrayList<List<GridInfo>>();
	private List<ImageView> pointViews = new ArrayList<ImageView>();
	/**
	 * Items per page; initData overwrites it with the remainder for the last page, so with ten
	 * items it holds 4 after construction.
	 */
	private int count = 6;
	/**
	 * Index into list and pageAdapters, which is the pager position minus one because position 0
	 * is a blank page.
	 */
	private int currentPageIndex=1;//当前页下标

	public ViewPagerHelper(Context mContext,ViewPager mViewPager,LinearLayout mll_index){
		this.context=mContext;
		pageViews=new ArrayList<View>();
		this.viewPager=mViewPager;
		this.ll_index=mll_index;
		initData();
		initView();
		init_Point();
        initViewPager();

	}
	
	private void initData() {
		// Page count rounded up: with ten items and six per page, 10 / 6 = 1 and 10 % 6 = 4, so
		// one page is added for two in total.
		int greades = imageResIds.length / count;
		int num = 0;
	    if (imageResIds.length % count == 0) {
	      greades = greades;
	    }  else {
	      greades += 1;
	    }
	    int j;
	    for (j = 0; j < greades; j++) {
	      List<GridInfo>  pageList = new ArrayList<GridInfo>();
	      // Before the last page is filled, count shrinks to the leftover items; with ten items
	      // page 0 takes indices 0 to 5 and page 1 takes 6 to 9.
	      if (j == greades - 1) {
	        count = imageResIds.length % count;
	      }

	      for (int i = num; i < (count + num); i++) {
	        GridInfo  infos =new GridInfo();
	        infos.setImages(imageResIds[i]);
	        infos.setText(texts[i]);
	        pageList.add(infos);
	      }

	      list.add(pageList);
	      // num becomes the first index of the next page, which is 6 after page 0.
	      num = count * (j + 1);
	    }
		
	}
    
	private void initView() {
    
    //空白页卡  
    View nullView1 =new View(this.context);
    nullView1.setBackgroundColor(Color.TRANSPARENT);  
    // Leading blank page; with the trailing one, pageViews for ten items holds [blank, grid 0,
    // grid 1, blank].
    pageViews.add(nullView1);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.view_gridview, null);
			GridView gv = (GridView) view.findViewById(R.id.view_gv);
			GridViewAdapter adapter=new GridViewAdapter(context,list.get(i));
			gv.setAdapter(adapter);
  			pageAdapters.add(adapter);
			// Every grid shares this helper as its click listener, so onItemClick relies on
			// currentPageIndex to know which page's adapter to read.
			gv.setOnItemClickListener(this);
			pageViews.add(view);
		}
		
		
	    //空白页卡   
	    View nullView2 =new View(this.context);
	    nullView2.setBackgroundColor(Color.TRANSPARENT);  
	    pageViews.add(nullView2);
	}
	
	private void initViewPager() {
		
		Log.e("initViewPager", "qq;"+pageViews.size());
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
	    // Opens on the first real page. The page-change listener is not attached yet, so
	    // currentPageIndex is set by hand to match.
	    viewPager.setCurrentItem(1);
	    currentPageIndex=0;
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				// Converts the pager position to a grid page index. On a blank page this is
				// briefly -1 or list.size(), until the snap below selects a real page and this
				// callback runs again.
				currentPageIndex=arg0-1;
		        // 画点
		        draw_Point(arg0);
		        // 设置底部小点选中状态
		        if (arg0 == pointViews.size() - 1 || arg0 == 0) {
		          if (arg0 == 0) {
		            viewPager.setCurrentItem(arg0+1);
		            // draw_Point starts at dot 1 and lights nothing for position 0, so the first
		            // real page's dot is lit here directly.
		            pointViews.get(1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
		          } else {
		            viewPager.setCurrentItem(arg0 -1);
		            pointViews.get(arg0-1).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
		          }
		        }
			    }
			});
		};
	
		/**
		 * 初始化点
		 */
		 private void init_Point() 
		{
			pointViews =new ArrayList<ImageView>();
			// 6dp converted to pixels for this screen's density and used for the dot's width and
			// height; the margins of 10 below are raw pixels.
			int w=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,context.getResources().getDisplayMetrics());
			for (int i = 0; i < pageViews.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.icon_jw_face_index_nor);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.width=w;
				layoutParams.height=w;
				ll_index.addView(imageView, layoutParams);
			    // Dots for the two blank pages stay in the row so dot indices match pager
			    // positions, but they are hidden.
			    if (i == 0 || i == pageViews.size() - 1) 
			    {
			        imageView.setVisibility(View.GONE);
			    }
				if (i == 1) 
				{
				 imageView.setBackgroundResource(R.drawable.icon_jw_face_index_prs);
				}
			    pointViews.add(imageView);
			 }
		}
	    /**
	     * 绘制游标背景
	     */
	    public void draw_Point(int index) 
	    {
	    	// Starts at 1 because dot 0 belongs to the hidden leading blank page; the dot whose
	    	// index equals the pager position is lit and all others are reset.
	    	for(int i=1;i<pointViews.size();i++)
	    	{
	    		if(index ==i) 
	    		{
		    		pointViews.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_prs);
	    		}
	    		else 
	    		{
	    			pointViews.get(i).setBackgroundResource(R.drawable.icon_jw_face_index_nor);
	    		}
	    	}
	    }

	    
	    private OnItemClickListener mOnItemClickListener;

	    public interface OnItemClickListener {
	    	void onItemClick(GridInfo item,int currentPageIndex, int position);
	    }
	    
	    /**
	     * 提供给外部设置子项点击事件
	     * @param l
	     */
	    public void setOnItemClickListener(OnItemClickListener l) {
	        mOnItemClickListener = l;
	    }


		//监听子项点击事件接口
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mOnItemClickListener != null) {
				// Reads the item from the adapter of the page in currentPageIndex, not from the
				// GridView that raised the event.
				GridInfo mGridInfo=(GridInfo) pageAdapters.get(currentPageIndex).getItem(position);
				mOnItemClickListener.onItemClick(mGridInfo,currentPageIndex, position);
	        }
			
		}
		public void removeItemByPosition(int currentPageIndex,int position)
		{
			// Removes the item from that page's list and then notifies the page's adapter;
			// currentPageIndex here is the parameter, not the field.
			list.get(currentPageIndex).remove(position);
			pageAdapters.get(currentPageIndex).notifyDataSetChanged();
		}
}
