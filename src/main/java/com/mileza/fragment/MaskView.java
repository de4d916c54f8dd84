/*
 * The frame is computed once at construction from the display size, not from the view's own size.
 * onDraw and the size getters all read that stored rectangle.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.mileza.R;

/**
 * Draws a mask over the screen with a white-bordered frame rectangle left clear in the middle.
 */
public class MaskView extends View {
	private Paint paint;
	private Rect frame;
	private Point screenResolution;

	/**
	 * Clamp bounds, in pixels, for the frame's width and height.
	 */
	private static final int MIN_FRAME_WIDTH = 480;
	private static final int MIN_FRAME_HEIGHT = 400;
	private static final int MAX_FRAME_WIDTH = 720;
	private static final int MAX_FRAME_HEIGHT = 700;

	// This constructor is used when the class is built from an XML resource.
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MaskView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Display size is read only here, and the frame is computed only from it.
		screenResolution = new Point(display.getWidth(), display.getHeight());
		frame = getFrameRect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		// Four bands cover everything above, left of, right of and below the frame. The right and
		// lower bands start one pixel past the frame edge to leave room for the border.
		canvas.drawRect(0, 0, screenResolution.x, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, screenResolution.x, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, screenResolution.x, screenResolution.y, paint);

		// Each border line is one pixel wide and lies in the ring just outside the frame's pixels,
		// the ring the mask bands leave uncovered.
		paint.setColor(Color.WHITE);
		// 上
		canvas.drawRect(frame.left - 1, frame.top - 1, frame.right + 1, frame.top, paint);
		// 左
		canvas.drawRect(frame.left - 1, frame.top, frame.left, frame.bottom + 1, paint);
		// 下
		canvas.drawRect(frame.left - 1, frame.bottom, frame.right + 1, frame.bottom + 1, paint);
		// 右
		canvas.drawRect(frame.right, frame.top, frame.right + 1, frame.bottom + 1, paint);
	}

	/**
	 * Each side is three quarters of the screen, clamped. On a 1080x1920 display the width 810 is
	 * clamped to 720 and the height 1440 to 700, giving left (1080-720)/2 = 180 and top
	 * (1920-700)/2 - 30 = 580, so the rectangle is (180, 580, 900, 1280).
	 */
	public Rect getFrameRect() {
		int width = screenResolution.x * 3 / 4;
		if (width < MIN_FRAME_WIDTH) {
			width = MIN_FRAME_WIDTH;
		} else if (width > MAX_FRAME_WIDTH) {
			width = MAX_FRAME_WIDTH;
		}

		int height = screenResolution.y * 3 / 4;
		if (height < MIN_FRAME_HEIGHT) {
			height = MIN_FRAME_HEIGHT;
		} else if (height > MAX_FRAME_HEIGHT) {
			height = MAX_FRAME_HEIGHT;
		}

		int leftOffset = (screenResolution.x - width) / 2;
		// The frame sits 30 pixels above the vertical centre.
		int topOffset = (screenResolution.y - height) / 2 - 30;
		return new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
	}

	public int getFrameWidth() {
		return frame.width();
	}

	public int getFrameHeight() {
		return frame.height();
	}
}
