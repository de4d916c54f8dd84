/*
 * Builds a block of images from a JSON array of BannerSizeEnty entries, one child layout per
 * entry, inside group_purcease_include. Each image is sized as a percentage of screen width,
 * loaded through SyncImageLoader, and on click jumps to its action and reports statistics tagged
 * with tabType, the group id, the group number and its index. Construct the object once, call
 * bindData whenever data arrives (each call clears the old children), and add
 * getGroupPurchaseView() to a parent.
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

public class GroupPurchaseView{
	private Context context;
	
	private View groupPurchaseView;
	
	private String groupid;
	private String group_number;
	
	private LayoutInflater inflater;
	//拼团模块
	private LinearLayout group_purcease_include;
	
	private SyncImageLoader syncImageLoader;
	private String tabType;
	
	public GroupPurchaseView(Context context, String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		syncImageLoader.enableAlphaAnimation(false);
		this.tabType = tabType;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		// With a null parent, the inflated root itself is returned. setXLConflictViewPager relies
		// on that root being an XLLinearLayout.
		groupPurchaseView = LayoutInflater.from(context).inflate(R.layout.group_purchase_item, null, true);
		group_purcease_include = (LinearLayout) groupPurchaseView.findViewById(R.id.group_purcease_include);
	}
	
	public void setXLConflictViewPager(XLConflictViewPager xlConflictViewPager) {
		((XLLinearLayout)groupPurchaseView).setXLConflictViewPager(xlConflictViewPager);
	}
	
	public void bindData(final String jsonData, String groupid, String group_number) {
		this.groupid = groupid;
		this.group_number = group_number;
		final List<BannerSizeEnty> bind_data = FastjsonTools.toJsonArray(jsonData, BannerSizeEnty.class);
		// A null parse result leaves the previous children in place; an empty list clears them and
		// adds nothing.
		if (bind_data != null) {
			int size = bind_data.size();
			// Clearing first makes a repeated bindData replace the images instead of appending to
			// them.
			group_purcease_include.removeAllViews();
				for (int i = 0; i < size; i++) {
					final int position = i;
					LinearLayout vgroup = (LinearLayout) inflater.inflate(R.layout.group_purchase_item_img_layout, null, false);
					ImageView img = (ImageView) vgroup.findViewById(R.id.group_purcease_img_item);
					// The first image gets leftMargin 1 and the last gets rightMargin 0; middle
					// images keep their layout margins. With a single entry, only the first branch
					// runs, since the else-if is skipped.
					if (position == 0) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
						layoutParams.leftMargin = 1;
						img.setLayoutParams(layoutParams);
					} else if (position == size - 1) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
						layoutParams.rightMargin = 0;
						img.setLayoutParams(layoutParams);
					}
					// The size is set before loading, so a failed size computation leaves the
					// layout's own dimensions.
					setImageSize(img, bind_data.get(position));
					syncImageLoader.loadImage(img, bind_data.get(position).getImage(), 2, 0, 0, true, null);
					
						
						img.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// bind_data and position are captured per image, so each click
								// uses its own entry from the list this call parsed.
								WebJumpUtil.jump(context, null, null, bind_data.get(position).getAction());
								Tools.sendYouMengStatistics(context,tabType, groupid, group_number, position, bind_data.get(position).getImage());
							}
						});
						
						group_purcease_include.addView(vgroup);
					}
				}
	}
	
	
																		 /***拼团模块设置图片大小****/
	private void setImageSize(ImageView imageView, BannerSizeEnty bannerSizeEnty) {
		// ints is filled only when computSize returns true; otherwise the image's layout params
		// are left untouched.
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
	 * Width and height are percentage strings. The width is a share of the screen width, and the
	 * height is a share of that computed width, not of the screen. Example: on a 1080 px screen,
	 * width "50" and height "60" give 540 by 324. An empty, null or non-numeric value returns
	 * false.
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
	
		
	
	public View getGroupPurchaseView() {
		return groupPurchaseView;
	}
}
