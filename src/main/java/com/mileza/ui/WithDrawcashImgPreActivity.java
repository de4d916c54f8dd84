/*
 * Shows the images whose file paths arrive in the launching intent as a swipeable pager of square,
 * screen-wide pictures, with a "current/total" counter in the title bar and a delete action on the
 * right. onCreate reads the extras and counts the non-empty paths, initView builds the adapter
 * from those paths and wires the title bar, and onPageSelected keeps the counter in step with
 * swipes. Deleting only reports a choice: it returns RESULT_OK with a "number" extra and closes
 * the screen, and the activity itself removes nothing.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.Tools;

import java.util.ArrayList;

/**
 * 退货，换货上传图片预览界面
 */
public class WithDrawcashImgPreActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private NewTitleBar titleBar;
	/**
	 * One ImageView per non-empty path, kept in path order; pager positions index this list
	 * directly, so positions skip the empty slots of imgPath.
	 */
	private ArrayList<View> imgArr = new ArrayList<View>();
	private PagerAdapter mPagerAdapter;
	private ViewPager viewPager;
	/**
	 * 传入图片的路径
	 * */
	private String[] imgPath;
	private String[] imgIdArr;
	/**
	 * 客户端有几个图片
	 * */
	int imgCount = 0;
	/**
	 * Compared against "1" both when choosing the starting page and when building the delete
	 * result.
	 */
	private String selectedNum = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawcash_img_pre);
		imgPath = this.getIntent().getStringArrayExtra("imgPath");
		imgIdArr = this.getIntent().getStringArrayExtra("imgIdArr");
		selectedNum = this.getIntent().getStringExtra("selectedNum");
		// Must run before initView, because the title counter reads imgCount; an empty string
		// marks an unused slot, so {"a.jpg", "", "b.jpg"} gives 2.
		for(int i = 0; i < imgPath.length; i++)
		{
			if(!imgPath[i].equals(""))
				imgCount++;
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView()
	{
		viewPager = (ViewPager)findViewById(R.id.withdrawcashViewPagerId);
		createAdapter();
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		titleBar = (NewTitleBar)findViewById(R.id.withdrawcashImgPreTitle);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, View.VISIBLE, 0, View.GONE);//第2个参数是否可见，第3个参数是中心图片的矩形区域宽度参数(dp单位)，第4个参数文字区域是否可见
		titleBar.setCenterText("1/"+imgCount, View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("删除", View.VISIBLE);
		titleBar.bindLeftOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		titleBar.bindRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteImg();
			}
		});
		//当能选择的图片有两张的时候，如果选择的编号为1 ，要从第2张显示
		if(imgCount > 1 && selectedNum.equals("1"))
		{
			// With two images, index 2 is past the last position and ViewPager clamps it to the
			// second page; the page-change listener is already registered, so onPageSelected then
			// rewrites the counter to "2/n".
			viewPager.setCurrentItem(2);
		}
	}
	
	private void createAdapter(){
		//所有显示的控件列表的参数
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(),Tools.getScreenWidth());
		ImageView img = null;
		Bitmap bitmap = null;
		View tempView = null;
		for(int i = 0; i < imgPath.length; i++)
		{
			if(!imgPath[i].equals(""))
			{
				// 按屏幕宽度缩小解码（解码器取不大于它的2的幂），原图同时留在内存里会耗尽内存
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass only fills outWidth and outHeight, without allocating pixels, so the
				// sample size can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgPath[i], options);
				// A 3000x4000 photo on a 1080-pixel-wide screen gives min 3000 / 1080 = 2, so it
				// is decoded at about half size; Math.max keeps the factor at 1 when the image is
				// narrower than the screen.
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Tools.getScreenWidth());
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imgPath[i], options);
				img = new ImageView(this);
				img.setLayoutParams(mParams);
				img.setImageBitmap(bitmap);
				tempView = img;
				imgArr.add(tempView);
			}
		}
		// The views are built up front, and the adapter only attaches and detaches them;
		// isViewFromObject works because instantiateItem returns the same view it added.
		mPagerAdapter = new PagerAdapter(){
			@Override
			public int getCount() {
				return imgArr.size();
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(imgArr.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(imgArr.get(position));
				return imgArr.get(position);
			}
		};
	}
	
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int arg0) {
		// Positions are zero-based, so position 0 shows "1/n" and position 1 shows "2/n".
		if(arg0 == 0)
		{
			titleBar.setCenterText("1/"+imgCount, View.VISIBLE);
		}
		else if(arg0 == 1)
		{
			titleBar.setCenterText("2/"+imgCount, View.VISIBLE);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	/**
	 * 删除图片
	 * */
	private void deleteImg()
	{
		Intent intent = new Intent();
		//如果客户端只有一个图片并且选择时，返回选择的编号为1 ，let number = 1
		if(selectedNum.equals("1") && imgCount == 1)
		{
			intent.putExtra("number", "1");
		}
		//否则返回客户端当前页数（从0开始）
		else 
		{
			intent.putExtra("number", viewPager.getCurrentItem()+"");
		}
		// The number travels back as a string in the result intent; finish() closes the preview
		// right after, so the caller acts on it.
		setResult(RESULT_OK,intent);
		finish();
	}
}
