/*
 * Keeps the whole image transform in one Matrix that the MATRIX scale type applies. fitImage sets
 * the base scale whenever the image or the view size changes. zoomBy and dragBy add changes to the
 * matrix, and keepInside then moves the image back within bounds. Touch events go to a
 * ScaleGestureDetector for pinching, a GestureDetector for double taps, and a drag that follows
 * the centre of the fingers.
 */
package com.mileza.fragment;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的ImageView：双指缩放，单指拖动，双击在原始大小和2倍之间切换。
 * 图片一开始整张显示并居中；缩放范围为初始比例的1/2到4倍，拖动时图片不会完全离开控件。
 */
public class ZoomImageView extends ImageView {
	/**
	 * All three limits are multiples of initScale, not absolute scales.
	 */
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	// 图片整张显示时的缩放比例
	private float initScale = 1f;
	// 尺寸或图片变了，下次布局时重新计算初始位置
	private boolean needInit = true;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float lastX, lastY;
	private int lastPointerCount;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX is the scale type under which setImageMatrix takes effect.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Back to the whole picture when zoomed in, otherwise zoom in at the tap.
				float target = scale > initScale * 1.01f ? initScale : initScale * DOUBLE_TAP_ZOOM;
				zoomBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// needInit forces a refit. If the view has no size yet, fitImage returns early and
		// onSizeChanged tries again later.
		needInit = true;
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		needInit = true;
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		needInit = true;
		fitImage();
	}

	/**
	 * 图片整张放进控件并居中
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// matrix may be null while ImageView's own constructor sets an image.
		if (!needInit || matrix == null || d == null || width == 0 || height == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// A drawable with no intrinsic size leaves needInit true, so a later change can still fit
		// the image.
		if (dw <= 0 || dh <= 0) {
			return;
		}
		needInit = false;
		// For example, a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54: the
		// image is drawn 1080x540 and shifted (1920 - 540) / 2 = 690 px down.
		initScale = Math.min((float) width / dw, (float) height / dh);
		matrix.reset();
		matrix.postScale(initScale, initScale);
		matrix.postTranslate((width - dw * initScale) / 2f, (height - dh * initScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// The X scale stands for both axes, because every postScale here uses equal factors and no
		// rotation is applied.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 以(px, py)为中心缩放，结果限制在允许的范围内
	 */
	private void zoomBy(float factor, float px, float py) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		float target = scale * factor;
		if (target < initScale * MIN_ZOOM) {
			target = initScale * MIN_ZOOM;
		} else if (target > initScale * MAX_ZOOM) {
			target = initScale * MAX_ZOOM;
		}
		// The factor is recomputed from the clamped target. With initScale 0.5, scale 1.8 and
		// factor 1.5, the target 2.7 is cut to 2.0, so the factor becomes about 1.11.
		factor = target / scale;
		matrix.postScale(factor, factor, px, py);
		// Runs after every change, so zooming around a point near the edge cannot leave a gap or
		// push the image away.
		keepInside();
		setImageMatrix(matrix);
	}

	private void dragBy(float dx, float dy) {
		if (getDrawable() == null) {
			return;
		}
		matrix.postTranslate(dx, dy);
		keepInside();
		setImageMatrix(matrix);
	}

	/**
	 * 比控件大的方向上图片要盖住控件，比控件小的方向上图片要留在控件内
	 */
	private void keepInside() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The image's intrinsic bounds, mapped through the current matrix, give its on-screen
		// rectangle.
		matrix.mapRect(rect);
		int width = getWidth();
		int height = getHeight();
		float dx = 0;
		float dy = 0;
		// In a 1000 px wide view, an image 1200 wide with its left edge at 50 moves by -50 to
		// cover the view; an image 600 wide with its right edge at 1100 moves by -100 to fit
		// inside it.
		if (rect.width() >= width) {
			if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < width) {
				dx = width - rect.right;
			}
		} else {
			if (rect.left < 0) {
				dx = -rect.left;
			} else if (rect.right > width) {
				dx = width - rect.right;
			}
		}
		if (rect.height() >= height) {
			if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < height) {
				dy = height - rect.bottom;
			}
		} else {
			if (rect.top < 0) {
				dy = -rect.top;
			} else if (rect.bottom > height) {
				dy = height - rect.bottom;
			}
		}
		// Only the matrix changes here; the callers apply it with setImageMatrix.
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// Without an image, the default ImageView handling applies.
			return super.onTouchEvent(event);
		}
		// Both detectors see every event; the isInProgress check below keeps a pinch from also
		// dragging.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		// The drag follows the centre of all fingers, so adding or lifting a finger
		// restarts it from the new centre instead of jumping.
		int pointerCount = event.getPointerCount();
		float x = 0;
		float y = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= pointerCount;
		y /= pointerCount;
		int action = event.getActionMasked();
		// Re-anchors on every new gesture and on every change in finger count, so the first move
		// after that has a zero delta.
		if (pointerCount != lastPointerCount || action == MotionEvent.ACTION_DOWN) {
			lastX = x;
			lastY = y;
			lastPointerCount = pointerCount;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress()) {
				// While a pinch is in progress the scale focus moves the image, and the anchor
				// still follows the fingers.
				dragBy(x - lastX, y - lastY);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so that the next gesture starts from a re-anchored point.
			lastPointerCount = 0;
			break;
		default:
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
