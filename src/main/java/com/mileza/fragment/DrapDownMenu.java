/*
 * Builds a drop-down menu in a PopupWindow whose rows are inflated from string and optional icon
 * arrays. Style setters must be called before setItemView, because rows take their background,
 * divider and colours when they are created. The first row starts in the highlight colour, and
 * each click moves the highlight to the clicked row and reports its index to the listener.
 */
package com.mileza.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mileza.R;

public class DrapDownMenu implements android.view.View.OnClickListener {
	private PopupWindow mPopupWindow;
	private LinearLayout drapdownView = null;
	private LayoutInflater inflater;
	/**
	 * Style fields use 0 to mean "not set"; rows then keep the look from their layout.
	 */
	private int resid_item_bg;
	private int resid_item_divider;
	private int color_item_text;
	private int color_item_text_noclick;
	private OnDrapDownMenuItemClickListener mOnDrapDownMenuItemClickListener;
	/**
	 * Index of the highlighted row, which onClick returns to the normal colour on the next click.
	 */
	private int previousPosition = 0;

	public DrapDownMenu(Context context, int width, int height) {
		inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.drapdown_view, null, true);
		drapdownView = (LinearLayout) contentView.findViewById(R.id.drapdown_view);

		mPopupWindow = new PopupWindow(contentView, width, height);
		// Together with focusable and outside-touchable, a background lets taps outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	public void setItemBackgroundResource(int resid) {
		this.resid_item_bg = resid;
	}

	public void setItemDivider(int resid) {
		this.resid_item_divider = resid;
	}

	public void setItemTextColor(int color) {
		this.color_item_text = color;
	}

	public void setItemTextColorForNoclick(int color) {
		this.color_item_text_noclick = color;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setItemView(String[] item_strs, int[] item_resIds) {
		// Icons are optional, but when given there must be one per string; otherwise no rows are
		// added. Each call appends rows without clearing earlier ones.
		if (item_strs == null) {
			return;
		}
		int item_strs_num = item_strs.length;
		int item_resIds_num = 0;
		if (item_resIds != null) {
			item_resIds_num = item_resIds.length;
		}
		if (item_strs_num != item_resIds_num && item_resIds_num != 0) {
			return;
		}
		for (int index = 0; index < item_strs_num; index++) {
			View item = inflater.inflate(R.layout.drapdown_view_item, null, true);
			RelativeLayout rl = (RelativeLayout) item.findViewById(R.id.drapdown_view_item_rl);
			ImageView item_icon = (ImageView) item.findViewById(R.id.drapdown_view_item_imgvIcon);
			TextView item_tv = (TextView) item.findViewById(R.id.drapdown_view_item_tv);
			View item_divider = item.findViewById(R.id.drapdown_view_item_divider);

			// Without icons the text is centred in the row.
			if (item_resIds_num == 0) {
				item_icon.setVisibility(View.GONE);
				item_tv.setGravity(Gravity.CENTER);
			} else {
				item_icon.setVisibility(View.VISIBLE);
				item_icon.setImageResource(item_resIds[index]);
			}
			item_tv.setText(item_strs[index]);
			if (color_item_text != 0) {
				item_tv.setTextColor(color_item_text);
			}
			// The first row starts as the selected one, drawn in the highlight colour.
			if (color_item_text_noclick != 0 && index == 0) {
				item_tv.setTextColor(color_item_text_noclick);
			}
			// The tag holds the row index, which onClick uses both as the child position in the
			// menu and as the reported position.
			rl.setTag(index);
			rl.setOnClickListener(this);
			if (resid_item_bg != 0) {
				rl.setBackgroundResource(resid_item_bg);
			}
			if (resid_item_divider != 0) {
				item_divider.setBackgroundResource(resid_item_divider);
			}
			drapdownView.addView(item);
		}
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public interface OnDrapDownMenuItemClickListener {
		public void onItemClick(View v, int position);
	}

	public void setOnDrapDownMenuItemClickListener(OnDrapDownMenuItemClickListener l) {
		mOnDrapDownMenuItemClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if (mOnDrapDownMenuItemClickListener != null) {
			// Highlight swapping needs both colours; either way the clicked index becomes the new
			// previous position.
			if (color_item_text != 0 && color_item_text_noclick != 0) {
				TextView tv_previous = (TextView) drapdownView.getChildAt(previousPosition).findViewById(
						R.id.drapdown_view_item_tv);
				tv_previous.setTextColor(color_item_text);

				TextView tv_current = (TextView) drapdownView.getChildAt((Integer) v.getTag()).findViewById(
						R.id.drapdown_view_item_tv);
				tv_current.setTextColor(color_item_text_noclick);
			}
			previousPosition = (Integer) v.getTag();
			mOnDrapDownMenuItemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}
}
