/*
 * Shows either a three-page first-run guide or a plain splash image, then opens MainActivity and
 * passes on the push-message flag and news id it was started with. At the same time, onCreate
 * sends a home-page request, and its success callback stores the returned version, tabs, page data
 * and search hint through SharePerferenceHelper. The guide-open preference picks the branch and is
 * cleared at once, so the guide shows on one launch only. The splash branch moves on after 3
 * seconds; the guide branch moves on only when its button is tapped.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mileza.R;
import com.mileza.adapter.GuidePageAdapter;
import com.mileza.application.CustomApplication;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.JPushUtil;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout guide;
	private ImageView splash;
    private ViewPager viewPager;
    private Button button;
    /**
     * Decoded in initView only when the guide is shown, so on the splash path all three stay null;
     * startMainActivity relies on this to know whether there is anything to recycle.
     */
    private Bitmap bitmap_1,bitmap_2,bitmap_3;
   
    /**
     * Guide pages in ViewPager order: the first two images, then the layout that holds the third
     * image and the start button.
     */
    private List<View> views = new ArrayList<View>();
    
    
    /**
     * Read from the launching Intent and forwarded unchanged to MainActivity; news_id is null when
     * the extra is absent.
     */
    private boolean isNewPushMsg = false;
    private String news_id = "";
    
    /**
     * Paging values for the home-page request; pageIndex is only read in this class, so the
     * request always asks for page 1 with 10 items.
     */
    private final int PAGESIZE = 10;
    private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splash);
		
		// The request is sent before the branch below, so the home data can arrive while the
		// splash or the guide is on screen.
		requestForHomePage("0"); //请求首页所有数据
		
		JPushUtil.init(this);
		
		splash = (ImageView) findViewById(R.id.splash);
		guide = (RelativeLayout) findViewById(R.id.guide);
		
		isNewPushMsg = getIntent().getBooleanExtra("new_pushmsg_byid", false);
		news_id = getIntent().getStringExtra("news_id");
		
		// The flag is saved as false before the guide is built, so every later launch takes the
		// splash branch even if this one is left early.
		boolean isOpen = SharePerferenceHelper.getGuideOpenConfigure();
		if(isOpen){
			SharePerferenceHelper.saveGuideOpenConfigure(false);
			
			splash.setVisibility(View.GONE);
			guide.setVisibility(View.VISIBLE);
			
			initView();
		}else{
			splash.setVisibility(View.VISIBLE);
			guide.setVisibility(View.GONE);
			
			// The Handler is created on the main thread, so the runnable runs on the UI thread
			// 3000 ms later and hands off without any user action.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					startMainActivity();
				}
			}, 3000);
		}
		
		// This runs on both branches: three seconds after creation it sends the
		// attention-and-purchase request with the stored token and no callbacks.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//请求关注和购买数据
				WebUtil.requestForAttentionAndPurchases(
						SplashActivity.this, 
						SharePerferenceHelper.getToken(), 
						null, null);
			}
		}, 3000);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		JPushUtil.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		JPushUtil.onPause(this);
	}
	
	/**
	 * Builds the three guide pages, all sharing one MATCH_PARENT LayoutParams, fills views in page
	 * order and then calls bindView, which needs the list to be complete.
	 */
	private void initView(){
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                
		ImageView imageView = new ImageView(this);
		bitmap_1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_1);      
        imageView.setImageBitmap(bitmap_1);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(mParams);
     
        ImageView imageView_2 = new ImageView(this);
        bitmap_2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_2);     
        imageView_2.setImageBitmap(bitmap_2);
        imageView_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView_2.setLayoutParams(mParams);
        
        RelativeLayout rl = new RelativeLayout(SplashActivity.this);
        rl.setLayoutParams(mParams);
        ImageView imageView_3 = new ImageView(this);

        bitmap_3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_3);     
        imageView_3.setImageBitmap(bitmap_3);
        imageView_3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView_3.setLayoutParams(mParams);
        
        button = new Button(this);
        // onClick matches this fixed id; the button is the only view that gets this Activity as
        // its click listener.
        button.setId(99999);
        // dp values become pixels for the current density and are truncated by the cast; at
        // density 2.0, 140×40 dp becomes 280×80 px and the 100 dp bottom margin becomes 200 px.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  
        		140, getResources().getDisplayMetrics());
        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  
        		40, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(width,height);
        rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        int margin_bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  
        		100, getResources().getDisplayMetrics());
        rl_lp.bottomMargin = margin_bottom;
        button.setLayoutParams(rl_lp);
        button.setText("开始体验");
        button.setTextSize(15);
        button.setTextColor(getResources().getColor(R.color.color_red1));
        button.setBackgroundResource(R.drawable.btn_logistics_bg);
        // Padding is given in raw pixels, not dp, so it looks narrower on denser screens.
        button.setPadding(50, 0, 50, 0);
        button.setOnClickListener(this);
        rl.addView(imageView_3);
        rl.addView(button);
        
        views.add(imageView);
        views.add(imageView_2);
        views.add(rl);
        bindView();
 	}
	
	 private void bindView(){
		viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
        viewPager.setAdapter(new GuidePageAdapter(views));			
    }
	
	
	@Override
	public void onClick(View v) {
		// button is never null here, because this listener is attached only in initView, right
		// after the button is created.
		if(v.getId() == button.getId()){
			startMainActivity();
		}
	}
	
	/**
	 * Bitmaps are recycled only after the guide has been hidden, so the ViewPager does not draw
	 * recycled images; on the splash path they are null and this step is skipped. finish() takes
	 * the splash off the back stack.
	 */
	private void startMainActivity(){
		if(bitmap_1 != null && bitmap_2 != null && bitmap_3 != null){
			guide.setVisibility(View.GONE);
			bitmap_1.recycle();
			bitmap_2.recycle();
			bitmap_3.recycle();
		}
		System.gc();
		Intent t = new Intent(SplashActivity.this, MainActivity.class);
		t.putExtra("news_id", news_id);
		t.putExtra("new_pushmsg_byid", isNewPushMsg);
		startActivity(t);
		finish();
	}
	
	/**
	 * Because back is swallowed, the user cannot finish the Activity before the delayed hand-off
	 * or the guide button does.
	 */
	@Override
	public void onBackPressed() {
		//屏蔽手机的返回事件
	}
	
	/**
	 * The failure callback is empty, so a failed request leaves every stored value unchanged and
	 * shows nothing to the user.
	 */
	private void requestForHomePage(String type){
		Map<String ,String > params2=new HashMap<String,String>();
		
		params2.put("version", SharePerferenceHelper.getHomePageVersion());
		params2.put("token", SharePerferenceHelper.getToken());
		params2.put("type", type);
		params2.put("pageindex", String.valueOf(pageIndex));
		params2.put("pagesize", String.valueOf(PAGESIZE));
		String url = WebUtil.toUrl("getMileZaIndexPage", WebUtil.MESSAGE_BOX_MODULE, params2);
		WebUtil.sendRequest(url, null, successCallback, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				
			}
		});
	}
	
	/**
	 * "version" and "success" are read with throwing getters, so a reply missing either one ends
	 * in the catch block and stores nothing. The previous tabs are read before the new ones are
	 * saved, so the broadcast compares old with new. A changed tab list sends true. An empty
	 * stored value, as on the first run, sends false.
	 */
	IWebCallback successCallback = new IWebCallback() {
		
		@Override
		public void webCallback(String jsonString) {
			try {
				JSONObject obj = new JSONObject(jsonString);
				String version = obj.getString("version");
				boolean flag = obj.getBoolean("success");
				if(flag){
					SharePerferenceHelper.saveHomePageVersion(version);
					
					String tabs = obj.getString("tab");
					String datas = obj.getString("datas");
					
					//搜索提示框
					String searchHint = obj.optString("searchhint");
					// optString returns an empty string for a missing key, so an absent hint
					// leaves the previously saved one in place.
					if(!TextUtils.isEmpty(searchHint)){
						SharePerferenceHelper.saveMainSearchHint(searchHint);
					}
					
					String sp_tabs = SharePerferenceHelper.getMainTab();
					
					// The returned page data is cached under index 0, the same value as the
					// request type.
					SharePerferenceHelper.saveHomeItemPageCache(datas,0);
					SharePerferenceHelper.saveMainTab(tabs);
					
					if(!TextUtils.isEmpty(sp_tabs) && !tabs.equals(sp_tabs)){
						((CustomApplication)getApplicationContext()).sendHomePageBroadcast(true);
					}else{
						((CustomApplication)getApplicationContext()).sendHomePageBroadcast(false);
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
