/*
 * Shows the photos passed in from the share-post screen in a swipeable pager and lets the user
 * delete the current one on the server. onCreate reads parallel path and id arrays from the
 * intent, counts the non-empty paths for the title, and builds one downsampled ImageView per
 * non-empty path. Paging updates a position/total title. The delete button calls the server with
 * the id at the current page and, on success, returns that page index as the "number" extra with
 * RESULT_OK.
 */
package com.mileza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.mileza.R;
import com.mileza.fragment.LoadingDialog;
import com.mileza.fragment.NewTitleBar;
import com.mileza.utils.IWebCallback;
import com.mileza.utils.SharePerferenceHelper;
import com.mileza.utils.Tools;
import com.mileza.utils.WebUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
* <pre>
*  添加晒晒单图片预览<br>
* </pre>
*/
public class AddShareOrderImagePreActivity extends BaseActivity implements
		OnPageChangeListener {
	
	private ViewPager viewPager;//viewPager
	private NewTitleBar titleBar;//顶部标题栏
	/**
	 * Holds one ImageView per non-empty path, built once and reused by the adapter across page
	 * changes.
	 */
	private ArrayList<View> imgArr = new ArrayList<View>();//图片控件
	private PagerAdapter mPagerAdapter;//PagerAdapter适配数据
	private String[] imgPath;//图片路径
	private String[] imgIdArr;//图片id
	/**
	 * Number of non-empty paths, used as the total in the title.
	 */
	int imgCount = 0;//图片总数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawcash_img_pre);
		
		imgPath = getIntent().getStringArrayExtra("imgPath");//获取图片路径数组
		imgIdArr = getIntent().getStringArrayExtra("imgIdArr");//图片id数组
		// Empty strings are skipped here and in createAdapter, so this count matches the pager's
		// page count.
		for(int i =0;i<imgPath.length;i++)
		{
			if(! imgPath[i].equals(""))
			{
				imgCount++;
			}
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
	/**
	* 初始化View
    * @return void 
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.withdrawcashViewPagerId);
		
		createAdapter();
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		titleBar = (NewTitleBar) findViewById(R.id.withdrawcashImgPreTitle);
		titleBar.setLeftImage(R.drawable.btn_back, View.VISIBLE);
		titleBar.setLeftText("", View.GONE);
		titleBar.setCenterImage(R.drawable.ic_launcher, View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setCenterText("1/"+imgCount, View.VISIBLE);
		titleBar.setRightImage(R.drawable.ic_launcher, View.GONE);
		titleBar.setRightText("删除", View.VISIBLE);
		titleBar.bindLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();//back
			}
		});
		titleBar.bindRightOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays up until the delete response is handled.
				LoadingDialog.showLoadingDialog(AddShareOrderImagePreActivity.this);//显示LoadingDialog
				deleteImg();
			}
		});
	}
	/**
	* 创建Adapter
    * @return void 
	 */
	private void createAdapter() {
		// Pages are squares sized to the screen width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Tools.getScreenWidth(),Tools.getScreenWidth());
		
		for(int i=0;i<imgPath.length;i++)
		{
			if(!imgPath[i].equals(""))
			{
			// Decodes at a resolution reduced toward the screen width instead of at full size.
			Bitmap bitmap = decodeSampledBitmap(imgPath[i], Tools.getScreenWidth());
			ImageView  img = new ImageView(this);
			img.setLayoutParams(layoutParams);
			img.setImageBitmap(bitmap);
			imgArr.add(img);
			}
		}
		mPagerAdapter = new PagerAdapter() {
			// 预览图片的数量
			@Override
			public int getCount() {
				return imgArr.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself, so an identity comparison is enough.
				return view == object;
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(imgArr.get(position));
			}

			/**
			 * Description: 把对应位置的图片加入ViewPager并返回该图片
			 * @return Object 
			 */
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(imgArr.get(position));
				// Returns the page view as its key; destroyItem only detaches it from the pager
				// while imgArr keeps it, so it can be added again.
				return imgArr.get(position);
			}
		};
	}


	/**
	 * Reads only the bounds first, then doubles the sample size while both halved dimensions still
	 * reach reqSize. E.g. a 4000x3000 file with reqSize 1080: 2000 and 1500 both reach 1080, so
	 * the size becomes 2; 1000 does not, so it stops at 2 and decodes about 2000x1500. A reqSize
	 * of zero or less keeps full size.
	 */
	private Bitmap decodeSampledBitmap(String path, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (reqSize > 0 && options.outWidth / (inSampleSize * 2) >= reqSize
				&& options.outHeight / (inSampleSize * 2) >= reqSize) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so the first page shows 1/total.
		titleBar.setCenterText((position+1)+"/"+imgCount, View.VISIBLE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	
	private void deleteImg()
	{
		String url = WebUtil.toUrl("deletesunimage", WebUtil.FIND_GOODS_MODULE, null);
		// The id sent is the entry at the current pager index in the array passed by the caller.
		url+="&token="+SharePerferenceHelper.getToken()+"&id="+imgIdArr[viewPager.getCurrentItem()];
		WebUtil.sendRequest(url, null, new IWebCallback() {
			
			@Override
			public void webCallback(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					boolean isSsuccess = jsonObject.optBoolean("success");
					if (isSsuccess) {
						Tools.toastShow("成功");
						Intent intent = new Intent();
						// The caller removes this index from its own parallel lists, so it must
						// match the caller's order.
						intent.putExtra("number", viewPager.getCurrentItem()+"");
						AddShareOrderImagePreActivity.this. setResult(RESULT_OK,intent);
						AddShareOrderImagePreActivity.this. finish();
						LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
					} 
					else {
						String msg = jsonObject.optString("message");
						Tools.toastShow(msg);
						LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.hideLoadingDialog();//隐藏LoadingDialog
				}
			}
		}, null);
	}
}
