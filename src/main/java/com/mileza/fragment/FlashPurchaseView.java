/*
 * Builds a looping banner carousel from a JSON array of banner entries. bindData parses the
 * entries and sizes the pager from the first entry's percentages. It then builds one image view
 * per entry, plus a copy of the last entry at the front and a copy of the first entry at the end.
 * MyPagerAdapter hands these prebuilt views to the pager by position. MyOnPageChangeListener
 * silently jumps from a padding page to the real page it copies, so swiping wraps around. Clicking
 * a page opens that entry's action and reports statistics; getFlashPurchaseView returns the
 * inflated root for the caller to place.
 */
package com.mileza.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.BannerSizeEnty;
import com.mileza.myviews.OnClickColorView;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class FlashPurchaseView{


	private View flashPurchaseView;
	private String tabType;
	private Context context;
	private SyncImageLoader syncImageLoader;
	/**
	 * Replaced on every bindData by the parse result; click listeners read it at click time.
	 */
	private List<BannerSizeEnty> data = new ArrayList<BannerSizeEnty>();
	private XLConflictRelativeLayout viewPagerContainer;
	private ViewPager viewPager;
	/**
	 * Per instance, set by this instance's latest bindData call. It holds the data
	 * size plus the two padding pages.
	 */
	private int TOTAL_COUNT = 5;
    private String groupid,group_number;
	/**
	 * Index equals pager position; cleared at the start of each bindData and read by
	 * MyPagerAdapter.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	
	public FlashPurchaseView(Context context,String tabType){
		this.context = context;
		this.syncImageLoader = new  SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();
	}
	
    private void parseJsonData(String json){
    	data = FastjsonTools.toJsonArray(json, BannerSizeEnty.class);
   	 }
    
    private void initView(){
    	flashPurchaseView = LayoutInflater.from(context).inflate(R.layout.view_flashpurchase, null, true);
    	viewPager = (ViewPager) flashPurchaseView.findViewById(R.id.view_pager);
		viewPagerContainer = (XLConflictRelativeLayout)flashPurchaseView.findViewById(R.id.pager_layout);
    }
    
    /**
     * Rebuilds one view per page. With an empty or unparsable list it detaches the pager's adapter
     * and returns.
     */
    public void bindData(String json,String groupid, String group_number){
    	this.groupid = groupid;
    	this.group_number = group_number;
    	views.clear();
    	parseJsonData(json);
    	if(data.isEmpty()){
    		viewPager.setAdapter(null);
    		return;
    	}
    	// Only the first entry's width and height set the pager size, so every page shares it.
    	setViewPagerSize(data.get(0).getWidth(), data.get(0).getHeight());
    	// Example: 3 entries give TOTAL_COUNT 5, where position 0 shows entry 2, positions 1 to 3
    	// show entries 0 to 2, and position 4 shows entry 0.
    	TOTAL_COUNT = data.size()+2;
    	for(int i =0;i<TOTAL_COUNT;i++){
    		OnClickColorView imageView = new OnClickColorView(context);
    		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.border_block_selector));
    		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    		
			// Real pages sit at positions 1 to TOTAL_COUNT-2 and map to entry i-1.
			if(i!=0&&i!=(TOTAL_COUNT-1)){
				syncImageLoader.loadImage(imageView, data.get(i-1).getImage(), 2,0,0, true, null);
			}
			if(i==0){
				// TOTAL_COUNT-3 equals data.size()-1, the last entry, which the front padding page
				// copies.
				syncImageLoader.loadImage(imageView, data.get(TOTAL_COUNT-3).getImage(), 2,0,0, true, null);
			}else if(i==(TOTAL_COUNT-1)){
				syncImageLoader.loadImage(imageView, data.get(0).getImage(), 2,0,0, true, null);
			}
    		// TOTAL_COUNT inside the listener is read from the field when the click happens, not
    		// captured here.
    		final int finalI = i;
    		imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(finalI!=0&&finalI!=(TOTAL_COUNT-1)){
				      	WebJumpUtil.jump(context,null,null,data.get(finalI-1).getAction());
				      	// Statistics get the entry index, not the pager position, so a padding
				      	// page reports the same index as the page it copies.
				      	Tools.sendYouMengStatistics(context, tabType, groupid, group_number, finalI-1,data.get(finalI-1).getImage());
					}else if(finalI ==0){
				      	WebJumpUtil.jump(context,null,null,data.get(TOTAL_COUNT-3).getAction());		
				      	Tools.sendYouMengStatistics(context, tabType, groupid, group_number, TOTAL_COUNT-3,data.get(TOTAL_COUNT-3).getImage());
					}else if(finalI ==TOTAL_COUNT-1){
				      	WebJumpUtil.jump(context,null,null,data.get(0).getAction());
				      	Tools.sendYouMengStatistics(context, tabType, groupid, group_number, 0,data.get(0).getImage());
					}
				}
			});
    		views.add(imageView);
    	}
		viewPager.setAdapter(new MyPagerAdapter());
		// Keeps all pages attached, so a wrap jump lands on a view that is already laid out.
		viewPager.setOffscreenPageLimit(TOTAL_COUNT);
		viewPager.setPageMargin(20);
		// Starts on the first real entry, leaving a padding page on each side to swipe into.
		viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
	
	  public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
		  viewPagerContainer.setXLConflictViewPager(xlConflictViewPager);
		}
	
	/**
	 * Serves the prebuilt views from views; it creates nothing, so getCount and views must both
	 * come from the same bindData.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return TOTAL_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = (ImageView)views.get(position);
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

	}
	 public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		  @Override
		  public void onPageSelected(int position) {
		  }
		  @Override
		  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		   
		   // A zero pixel offset means the pager has come to rest exactly on position.
		   if(positionOffsetPixels==0){
		    int tempPosition = position;
		    if(position==0){
		     // Example with TOTAL_COUNT 5: resting on 0 (copy of the last entry) jumps to 3, and
		     // resting on 4 (copy of the first) jumps to 1.
		     tempPosition = TOTAL_COUNT-2;
		    }else if(position==TOTAL_COUNT-1){
		     tempPosition = 1;
		    }else{
		     tempPosition = position;
		    }
		    if(position!=tempPosition){
		     // No animation, so the swap between a copy and its real page is not visible.
		     viewPager.setCurrentItem(tempPosition,false);
		    }
		   } 
		  }
		  
		  @Override
		  public void onPageScrollStateChanged(int state) {
		  }

		 }
	 
     private void setViewPagerSize(String width,String height){
    	 int[] size = new int[2];
    	 if(computSize(width, height, size)){
	    	// The cast requires the pager's parent in the layout to be a RelativeLayout; when
	    	// computSize fails, the layout's own size stays.
	    	RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
	    	layoutParams.width = size[0];
	    	layoutParams.height = size[1];
	    	viewPager.setLayoutParams(layoutParams);
    	 }
     }
     /**
      * 根据顶部图片配置计算图片大小
      */
     private boolean computSize(String width,String height,int [] size){
    	 // Width is a percentage of screen width, and height is a percentage of that computed
    	 // width. Example: "100" and "50" on a 1080 px screen give 1080 by 540.
    	 boolean bool = true;
    	 if(TextUtils.isEmpty(width)||TextUtils.isEmpty(height)){
    		return false;  
    	 }else{
	    	 try {
	    		 float widthWeight = Float.valueOf(width)/100;
	    		 float heightWeight = Float.valueOf(height)/100;
	    		 size[0] = (int) (Tools.getScreenWidth()*widthWeight);
			     size[1] =  (int) (size[0] * heightWeight); 
			 } catch (NumberFormatException e) {
				e.printStackTrace();
				bool = false;
			 }
    	 }
    	 return bool;
     }

	
	public View getFlashPurchaseView(){
		return flashPurchaseView;
	}

}
