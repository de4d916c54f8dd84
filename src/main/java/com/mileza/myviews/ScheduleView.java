/*
 * Draws a progress ring on a SurfaceView: a pale full circle, a gradient wedge sweeping clockwise
 * from the top by a given number of degrees, round caps at the wedge's ends, and a disc in the
 * background colour that hollows the centre. setDushu stores the target angle. onDraw then starts
 * a worker that raises zhuan step by step, and each step calls drawImg, which locks the holder's
 * canvas, paints a whole frame and posts it. surfaceCreated paints the target angle directly, so
 * the ring appears as soon as the surface exists.
 */
package com.mileza.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mileza.utils.Tools;

public class ScheduleView extends SurfaceView  {

	private Canvas canvas;
	private Thread drawThread;
	private SurfaceHolder mHolder;
	/**
	 * zhuan is the angle shown so far and only grows; nothing here resets it, so once it reaches a
	 * target, a later equal or smaller setDushu starts no new animation.
	 */
	private int zhuan = 0;
	private int myDushu = 0;
	private Handler handler = new Handler();

	public ScheduleView(Context context) {
		super(context);
		init();
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScheduleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		mHolder = this.getHolder(); // 获取到SurfaceHolder对象。
		mHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				drawImg(myDushu);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}
	
	   @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		   
	        // 1 selects horizontal padding; any other value selects vertical padding.
	        int wSize = measureSpect(widthMeasureSpec, 1);
	        int hSize = measureSpect(heightMeasureSpec, 2);

	        setMeasuredDimension(wSize, hSize);
	    }

	    private int measureSpect(int measureSpec, int type) {
	        int result = 0;
	        int mode = MeasureSpec.getMode(measureSpec);
	        int realSize = MeasureSpec.getSize(measureSpec);

	        // Outside EXACTLY, the view asks only for its padding; for example, AT_MOST 500 with
	        // 20 px padding on each side gives 40. A full-size ring therefore depends on an exact
	        // size from the layout.
	        if (mode == MeasureSpec.EXACTLY) {
	            result = realSize;
	        } else {
	            if (type == 1) {
	                result = getPaddingLeft() + getPaddingRight();
	            } else {
	                result = getPaddingTop() + getPaddingBottom();
	            }
	            if (mode == MeasureSpec.AT_MOST) {
	                result = Math.min(realSize, result);
	            }
	        }
	        return result;
	    }

	/**
	 * A single started thread advances zhuan one degree at a time, redrawing and then sleeping 20 ms per step.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (myDushu > 0) {
			// The liveness check keeps one worker at a time; a redraw while it runs starts no
			// second thread. At 20 ms per degree, a target of 180 takes at least 3.6 s.
			if (zhuan < myDushu && (drawThread == null || !drawThread.isAlive())) {
				drawThread = new Thread() {
					public void run() {
						super.run();
						while (zhuan < myDushu) {
							zhuan = zhuan + 1;
							drawImg(zhuan);
							try {
								Thread.sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				};
				drawThread.start();

			}
		} else {
			// A zero or negative target paints the empty ring with no wedge or caps.
			drawImg(0);
		}

	}

	public void setDushu(int dushu) {
		// Only stores the value; the animation starts on the next onDraw pass, not here.
		myDushu = dushu;
	}

	private void drawImg(int dushu) {
		try {
			// Runs on the UI thread through surfaceCreated and on the worker thread. Any
			// exception, such as a canvas that could not be locked, is printed and that frame is
			// skipped.
			canvas = mHolder.lockCanvas();
			int myX = this.getWidth() / 2;
			int myY = this.getHeight() / 2;
			// ban1 is the outer radius (half the width), banRed the wedge radius and ban2 the hole
			// radius; the coloured band lies between ban2 and banRed.
			int ban1 = this.getWidth() / 2;
			int ban2 = this.getWidth() / 2 - Tools.getPxFrom750P(33);
			int banRed = ban1 - Tools.getPxFrom750P(8);

			canvas.drawColor(Color.rgb(245, 243, 242));
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);// 设置画笔的锯齿效果
			Shader mShader = new LinearGradient(0, 0, getWidth() / 2, getHeight(),
					new int[] { Color.rgb(255,39,70), Color.rgb(255,74,58), Color.rgb(255,99,58), Color.rgb(255,103,58), Color.rgb(255,98,44), Color.rgb(255,100,44)}, null, Shader.TileMode.CLAMP);
			p.setShader(mShader);
			p.setStrokeWidth(1);
			RectF oval = new RectF(myX - banRed, myY - banRed, myX + banRed,
					myY + banRed);

			Paint pBackground = new Paint();
			pBackground.setColor(Color.rgb(232, 232, 232));
			pBackground.setAlpha(100); // 设置灰色背景透明度
			pBackground.setAntiAlias(true);// 设置画笔的锯齿效果
			pBackground.setStrokeWidth(1);
			canvas.drawCircle(myX, myY, ban1, pBackground);

			// 从顶部(-90度)开始顺时针画扇形
			canvas.drawArc(oval, -90, dushu, true, p);

			Paint pZhong = new Paint();
			pZhong.setStyle(Paint.Style.FILL);
			pZhong.setAntiAlias(true);// 设置画笔的锯齿效果
			pZhong.setStrokeWidth(1);
			pZhong.setColor(Color.rgb(255, 127, 80));
			pZhong.setAntiAlias(true);// 设置画笔的锯齿效果
			// Caps have a radius of about half the band, (banRed - ban2) / 2, so the wedge ends
			// look rounded once the centre is hollowed. The start cap's y is counted from the view
			// top and matches the band centre when myY equals ban1, that is, when width equals
			// height.
			if (dushu != 0) {
				// 上面半圆
				canvas.drawCircle(myX, (ban1 - ban2 + Tools.getPxFrom750P(8)) / 2, (banRed - ban2) / 2+Tools.getPxFrom750P(1),p);

				// 计算画笔位置
				int gou = myX; // 直角边
				int gu = myY; // 直角边
				// xieBian is the radius of the band's centre line, where the end cap sits; each
				// branch below turns the angle, measured clockwise from the top, into an offset
				// from the centre.
				int xieBian = ban2 + (banRed - ban2) / 2 -Tools.getPxFrom750P(1); //斜边

				// Worked case: 90 < dushu < 180 folds to 180 - dushu, so 120 becomes 60 and the
				// cap lands at x = cx + r·sin60, y = cy + r·cos60, below and right of centre.
				// Exactly 90 and exactly 180 fall to the later branches.
				if (dushu > 90 && dushu < 180) {
					dushu = 180 - dushu;
					double sin = Math.abs(Math.sin(dushu * Math.PI / 180.0));// 求绝对值(正数)
					double cos = Math.abs(Math.cos(dushu * Math.PI / 180.0));// 求绝对值(正数)
					int x = (int) (gou + xieBian * (sin));
					int y = (int) (gu + xieBian * (cos));
					// 小半圆
					canvas.drawCircle(x, y, (banRed - ban2) / 2+Tools.getPxFrom750P(1), p);
				} else if (dushu <= 90) {
					// For 90 this gives x = cx + r, y = cy, the right edge of the band.
					xieBian = xieBian - Tools.getPxFrom750P(1);
					double sin = Math.abs(Math.sin(dushu * Math.PI / 180.0));// 求绝对值(正数)
					double cos = Math.abs(Math.cos(dushu * Math.PI / 180.0));// 求绝对值(正数)
					int x = (int) (gou + xieBian * (sin));
					int y = (int) (gu - xieBian * (cos));
					// 小半圆
					canvas.drawCircle(x, y, (banRed - ban2) / 2+Tools.getPxFrom750P(1), p);
				} else if (dushu >= 180 && dushu < 270) {
					xieBian = xieBian - Tools.getPxFrom750P(1);
					dushu = dushu - 180;
					double sin = Math.abs(Math.sin(dushu * Math.PI / 180.0));// 求绝对值(正数)
					double cos = Math.abs(Math.cos(dushu * Math.PI / 180.0));// 求绝对值(正数)
					int x = (int) (gou - xieBian * (sin));
					int y = (int) (gu + xieBian * (cos));
					// 小半圆
					canvas.drawCircle(x, y, (banRed - ban2) / 2+Tools.getPxFrom750P(0), p);
				} else if (dushu >= 270) {
					// Angles of 270 and above mirror as 360 - dushu into the upper-left quarter;
					// 300 becomes 60, giving x = cx - r·sin60, y = cy - r·cos60.
					xieBian = xieBian - Tools.getPxFrom750P(2);
					dushu = 360 - dushu;
					double sin = Math.abs(Math.sin(dushu * Math.PI / 180.0));// 求绝对值(正数)
					double cos = Math.abs(Math.cos(dushu * Math.PI / 180.0));// 求绝对值(正数)
					int x = (int) (gou - xieBian * (sin));
					int y = (int) (gu - xieBian * (cos));
					// 小半圆
					canvas.drawCircle(x, y, (banRed - ban2) / 2+Tools.getPxFrom750P(1), p);
				}

			}

			Paint pInner = new Paint();
			pInner.setStyle(Paint.Style.FILL);
			pInner.setAntiAlias(true);// 设置画笔的锯齿效果
			pInner.setColor(Color.rgb(245, 243, 242));
			pInner.setStrokeWidth(1);
			// Painted last in the canvas background colour, this disc cuts the wedge and caps down
			// to a ring; drawn earlier, it would be covered and leave a filled pie.
			canvas.drawCircle(myX, myY, (ban2-Tools.getPxFrom750P(1)), pInner);

			mHolder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
