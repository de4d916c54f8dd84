/*
 * Shows one image taken from the first entry of a JSON array of BannerSizeEnty. The image is sized
 * as a percentage of screen width, loaded through SyncImageLoader, and on click jumps to the
 * entry's action and sends statistics tagged with tabType, the stored group id and number, and
 * index 0. Construct once, call bindData with new data, and place getImageTitleView() in a parent.
 */
package com.mileza.myviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.fragment.XLConflictViewPager;
import com.mileza.fragment.XLLinearLayout;
import com.mileza.module.BannerSizeEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.List;

public class ImageTitleView {

	private Context context;
	
	private View imageTitleView;
	private SyncImageLoader syncImageLoader;
	private LayoutInflater inflater;
	private ImageView img;
	private String tabType;
	/**
	 * Set by bindData and read by the click listener at click time, so a click reports the values
	 * from the most recent bindData.
	 */
	private String groupid;
	private String group_number;
	
	
	public ImageTitleView(Context context, String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
 		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		imageTitleView = LayoutInflater.from(context).inflate(R.layout.image_title_item, null, true);
		img = (ImageView) imageTitleView.findViewById(R.id.image_title_item_img);
	}
	
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
		((XLLinearLayout)imageTitleView).setXLConflictViewPager(xlConflictViewPager);
	}
	
	public void bindData(final String jsonData, String groupid, String group_number) {
		this.groupid = groupid;
		this.group_number = group_number;
		final List<BannerSizeEnty> bind_data = FastjsonTools.toJsonArray(jsonData, BannerSizeEnty.class);
		// Only entry 0 is used and later entries are ignored. An empty list leaves the image and
		// any earlier listener as they were.
		if (bind_data.size() > 0) {
			setImageSize(img, bind_data.get(0));
			syncImageLoader.loadImage(img, bind_data.get(0).getImage(), 2, 0, 0, true, null);

			
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context, null, null, bind_data.get(0).getAction());
					Tools.sendYouMengStatistics(context,tabType, ImageTitleView.this.groupid, ImageTitleView.this.group_number, 0, bind_data.get(0).getImage());
				}
			});
		}
	}
	
	
																
	private void setImageSize(ImageView imageView, BannerSizeEnty bannerSizeEnty) {
		int[] ints = new int[2];
		boolean isPercentage = computSize(bannerSizeEnty, ints);
		if (isPercentage) {
			setImageSize(imageView,ints[0], ints[1]);
		}
	}

	private void setImageSize(ImageView imageSize,int width, int height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageSize.getLayoutParams();		
		layoutParams.width = width;
		layoutParams.height = height;
		imageSize.setLayoutParams(layoutParams);
	}

	/**
	 * Percentage rule: width = screen width × width/100, height = that width × height/100.
	 * Example: on a 720 px screen, "100" and "50" give 720 by 360. An empty, null or non-numeric
	 * value returns false, and the size is then left unchanged.
	 */
	private boolean computSize(BannerSizeEnty bannerSizeEnty, int[] ints) {
		if (TextUtils.isEmpty(bannerSizeEnty.getWidth()) || TextUtils.isEmpty(bannerSizeEnty.getHeight()) ) {
			return false;
		}
		float widthFloat;
		float heightFloat;
		try {
			widthFloat = Float.valueOf(bannerSizeEnty.getWidth()) / 100;
			heightFloat = Float.valueOf(bannerSizeEnty.getHeight()) / 100;
			ints[0] = (int) ((Tools.getScreenWidth())*widthFloat);
			ints[1] = (int) (ints[0]* heightFloat);			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public View getImageTitleView() {
		return imageTitleView;
	}
}
