/*
 * Image view that darkens itself while pressed by painting a translucent overlay over its image.
 */
package com.mileza.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 点击变色的ImageView：按下时在图片上盖一层半透明黑色，松开后恢复
 */
public class OnClickColorView extends ImageView {
	// 按下时的遮罩颜色
	private static final int PRESSED_COLOR = 0x33000000;

	public OnClickColorView(Context context) {
		super(context);
	}

	public OnClickColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Redraws only when the pressed state actually flips, so repeated calls with the same
		// value cost no redraw.
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		if (changed) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			// Drawn after super.onDraw, so the overlay covers the image instead of lying under it.
			canvas.drawColor(PRESSED_COLOR);
		}
	}
}
