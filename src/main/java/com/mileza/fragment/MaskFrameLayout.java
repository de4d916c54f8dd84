/*
 * Stacks a zoomable image under a mask view of the same size, passing bitmaps to the image and
 * frame-size queries to the mask. Touch interception can be handed to an outside callback, which,
 * once set, decides every intercept in place of the FrameLayout default.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MaskFrameLayout extends FrameLayout {
	private MaskView maskView;
	private ZoomImageView zoomImageView;
	private InterceptTouchEvent interceptTouchEvent;

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		zoomImageView = new ZoomImageView(context);
		zoomImageView.setLayoutParams(mParams);
		maskView = new MaskView(context);
		maskView.setLayoutParams(mParams);
		// Views are drawn in the order they are added, so the mask is drawn over the image.
		addView(zoomImageView);
		addView(maskView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (null != interceptTouchEvent) {
			return interceptTouchEvent.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setInterceptTouchEvent(InterceptTouchEvent interceptTouchEvent) {
		this.interceptTouchEvent = interceptTouchEvent;
	}

	public void setImageBitmap(Bitmap bm) {
		zoomImageView.setImageBitmap(bm);
	}

	/**
	 * Both sizes come from the mask's frame rectangle, which is computed once when the mask is
	 * built.
	 */
	public int getFrameWidth() {
		return maskView.getFrameWidth();
	}

	public int getFrameHeight() {
		return maskView.getFrameHeight();
	}

	public interface InterceptTouchEvent {
		public boolean onInterceptTouchEvent(MotionEvent e);
	}
}
