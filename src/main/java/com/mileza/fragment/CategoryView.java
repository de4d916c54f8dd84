/*
 * Builds and fills one row of up to four image cells, each with a title, for a tab page. The
 * constructor inflates the row and looks up its views. bindData parses a JSON array into
 * CategoryEnty items, fills cell i from item i, and sets a click listener on that cell. The
 * listener jumps to the item's action and sends a statistics event tagged with the tab type, group
 * id, group number and cell position. Cell sizes come from width and height given as percentages.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mileza.R;
import com.mileza.asyncbitmap.SyncImageLoader;
import com.mileza.module.CategoryEnty;
import com.mileza.utils.FastjsonTools;
import com.mileza.utils.Tools;
import com.mileza.utils.WebJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryView {
	
	/**
	 * Stored by bindData and sent with every click statistic, together with groupid.
	 */
	private String group_number;   // 组编号
	private Context context;
	private View categoryView;
	private SyncImageLoader syncImageLoader;
	/**
	 * Replaced on each bindData. Listeners read it at click time, so they always see the latest
	 * parsed list.
	 */
	private List<CategoryEnty> data = new ArrayList<CategoryEnty>();
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private ImageView iv_1;
	private ImageView iv_2;
	private ImageView iv_3;
	private ImageView iv_4;
	private View category_lineId;
	private String groupid;
	private String tabType; // 组所属的tab type名称

	public CategoryView(Context context, String tabType) {
		this.context = context;
		syncImageLoader = new SyncImageLoader(context);
		// Alpha animation is turned off on the image loader, so images appear without a fade.
		syncImageLoader.enableAlphaAnimation(false);// 禁止透明效果
		this.tabType = tabType;
		initView();
	}

	private void parseJsonData(String jsonData) {
		data = FastjsonTools.toJsonArray(jsonData, CategoryEnty.class);
	}

	private void initView() {
		// Inflated with a null parent, so no parent is attached here; the caller adds the view it
		// gets from getCategoryView.
		categoryView = LayoutInflater.from(context).inflate(R.layout.view_category, null,true);
		iv_1 = (ImageView) categoryView.findViewById(R.id.view_category_iv_1);
		iv_2 = (ImageView) categoryView.findViewById(R.id.view_category_iv_2);
		iv_3 = (ImageView) categoryView.findViewById(R.id.view_category_iv_3);
		iv_4 = (ImageView) categoryView.findViewById(R.id.view_category_iv_4);
		tv_1 = (TextView) categoryView.findViewById(R.id.view_category_tv_1);
		tv_2 = (TextView) categoryView.findViewById(R.id.view_category_tv_2);
		tv_3 = (TextView) categoryView.findViewById(R.id.view_category_tv_3);
		tv_4 = (TextView) categoryView.findViewById(R.id.view_category_tv_4);
		category_lineId = categoryView.findViewById(R.id.category_lineId);
	}

	/**
	 * Gives all four images a white background.
	 */
	public void removeBorder(){
		iv_1.setBackgroundColor(Color.WHITE);
		iv_2.setBackgroundColor(Color.WHITE);
		iv_3.setBackgroundColor(Color.WHITE);
		iv_4.setBackgroundColor(Color.WHITE);
	}

	public void showLine(){
		this.category_lineId.setVisibility(View.VISIBLE);
	}
	
	public void setXLConflictViewPager(XLConflictViewPager xLConflictViewPager){
		// The inflated layout root must be an XLLinearLayout, or this cast throws.
		XLLinearLayout xLLinearLayout = (XLLinearLayout) categoryView;
		xLLinearLayout.setXLConflictViewPager(xLConflictViewPager);
	}

	/**
	 * Listeners are cleared first so that no cell keeps a handler from an earlier bind.
	 */
	public void bindData(String jsonData, String groupid, String group_number) {

		parseJsonData(jsonData);
		this.groupid = groupid;
		this.group_number = group_number;
		((LinearLayout) iv_1.getParent()).setOnClickListener(null);
		((LinearLayout) iv_2.getParent()).setOnClickListener(null);
		((LinearLayout) iv_3.getParent()).setOnClickListener(null);
		((LinearLayout) iv_4.getParent()).setOnClickListener(null);

		// A slot is filled only if the list reaches it. With fewer items, the later slots get no
		// click listener and keep what they showed before (the layout defaults on a new row).
		if (data.size() > 0) {
			// Resizes the cell before loading, using the percentage width and height of the item.
			setImageSize(iv_1, data.get(0).getWidth(), data.get(0).getHeight());
			syncImageLoader.loadImage(iv_1, data.get(0).getImage(), 2, 0, 0, true, null);
			String t = data.get(0).getTitle();
			// An empty or null title hides the text with GONE, so it takes no space; otherwise the
			// title is shown.
			if(TextUtils.isEmpty(t)){
				tv_1.setVisibility(View.GONE);// 过滤空值
			}else{
				tv_1.setVisibility(View.VISIBLE);
				tv_1.setText(t);
			}
			
			// iv_1 点击事件
			((LinearLayout) iv_1.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The jump and the statistics call both use item 0; position 0 in the
					// statistics call matches this cell.
					WebJumpUtil.jump(context,null, null, data.get(0).getAction());
					Tools.sendYouMengStatistics(context, tabType, CategoryView.this.groupid, CategoryView.this.group_number,0,
							data.get(0).getImage());
				}
			});
		}

		if (data.size() > 1) {
			setImageSize(iv_2, data.get(1).getWidth(), data.get(1).getHeight());
			syncImageLoader.loadImage(iv_2, data.get(1).getImage(), 2, 0, 0, true, null);
			String t = data.get(1).getTitle();
			if(TextUtils.isEmpty(t)){
				tv_2.setVisibility(View.GONE);// 过滤空值
			}else {
				tv_2.setVisibility(View.VISIBLE);
				tv_2.setText(t);
			}
			
			// iv_2 点击事件
			((LinearLayout) iv_2.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context,null, null, data.get(1).getAction());
					Tools.sendYouMengStatistics(context, tabType, CategoryView.this.groupid, CategoryView.this.group_number,1,
							data.get(1).getImage());
				}
			});
		}

		if (data.size() > 2) {
			setImageSize(iv_3, data.get(2).getWidth(), data.get(2).getHeight());
			syncImageLoader.loadImage(iv_3, data.get(2).getImage(), 2, 0, 0, true, null);
            String t = data.get(2).getTitle();
            if(TextUtils.isEmpty(t)){
                tv_3.setVisibility(View.GONE);// 过滤空值
            }else {
                tv_3.setVisibility(View.VISIBLE);
                tv_3.setText(t);
            }
			
			// iv_3 点击事件
			((LinearLayout) iv_3.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context,null, null, data.get(2).getAction());
					Tools.sendYouMengStatistics(context, tabType, CategoryView.this.groupid, CategoryView.this.group_number,2,
							data.get(2).getImage());
				}
			});
		}
		if (data.size() > 3) {
			setImageSize(iv_4, data.get(3).getWidth(), data.get(3).getHeight());
			syncImageLoader.loadImage(iv_4, data.get(3).getImage(), 2, 0, 0, true, null);
            String t = data.get(3).getTitle();
            if(TextUtils.isEmpty(t)){
                tv_4.setVisibility(View.GONE);// 过滤空值
            }else {
                tv_4.setVisibility(View.VISIBLE);
                tv_4.setText(t);
            }
			
			// iv_4 点击事件
			((LinearLayout) iv_4.getParent()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebJumpUtil.jump(context,null, null, data.get(3).getAction());
					Tools.sendYouMengStatistics(context, tabType, CategoryView.this.groupid, CategoryView.this.group_number,3,
							data.get(3).getImage());
				}
			});
		}

	}

	/**
	 * When computSize fails, the layout params stay as they were, from the layout or an earlier
	 * bind.
	 */
	private void setImageSize(ImageView iv, String width, String height) {
		int[] size = new int[2];
		if (computSize(width, height, size)) {
			// The image's parent must be a LinearLayout for this cast.
			LinearLayout.LayoutParams lp_1 = (LinearLayout.LayoutParams) iv.getLayoutParams();
			lp_1.width = size[0];
			lp_1.height = size[1];
			iv.setLayoutParams(lp_1);
		}
	}

	/**
	 * 宽和高百分比转换为像素
	 * @param width 宽占屏幕宽度的百分比
	 * @param height 高占宽的百分比
	 * @param size (size[0]:宽的像素,size[1]:高的像素)
	 * @return 是否转换成功
	 */
	private boolean computSize(String width, String height, int[] size) {
		// Returns false and writes nothing to size when either value is empty or null.
		if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			return false;
		}
		try {
			// Example: width "50", height "75", screen 1080 px. f_width is 0.5, giving 540 px
			// wide, and the height is 540 × 0.75 = 405 px.
			float f_width = Float.valueOf(width) / 100;
			float f_height = Float.valueOf(height) / 100;
			size[0] = (int) (Tools.getScreenWidth() * f_width);
			// Height is a percentage of the computed width, not of the screen, so the aspect ratio
			// is the same on any screen.
			size[1] = (int) (size[0] * f_height);
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The inflated row root; the caller must add it to a parent to display it.
	 */
	public View getCategoryView() {
		return categoryView;
	}
	
	

}
