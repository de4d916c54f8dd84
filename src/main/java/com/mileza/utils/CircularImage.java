/*
 * An ImageView that draws its image normally and then erases everything outside the largest circle
 * centred in the view. The mask path is rebuilt in onSizeChanged whenever the size changes. onDraw
 * applies it inside an offscreen layer, with a paint that removes pixels rather than painting over
 * them.
 */
package com.mileza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按ImageView的方式画好后，只留下中间的内切圆
 */
public class CircularImage extends ImageView {
	/**
	 * Erases the destination pixels under whatever it draws; it is set up once in init.
	 */
	private Paint maskPaint;
	/**
	 * The circle matching the view's size; it stays empty until the first onSizeChanged.
	 */
	private Path maskPath;

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Fills the circle instead of leaving bands, unless the layout asked for another scale type.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Drawing with DST_OUT clears what lies under the painted area.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath = new Path();
		// The inverse fill paints everything outside the circle.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maskPath.reset();
		// The radius is half the shorter side, so a 100×80 view gets a circle at (50, 40) with
		// radius 40, touching the top and bottom edges.
		maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || getDrawable() == null) {
			return;
		}
		// The image goes into its own layer, so clearing the corners leaves the window behind
		// the view visible. Any drawable works, including fading transitions.
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		// This must run after super.onDraw and before the restore, so it clears only the layer
		// that holds the image.
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
