/*
 * Blurs a bitmap in plain Java by running a horizontal box blur and then a vertical one, three
 * times over, to approximate a Gaussian blur. Each blur call reads rows and writes them
 * transposed, so one row routine covers both directions. The first call turns width×height into
 * height×width in out, and the second turns it back into in, which is why the result is read from
 * in.
 */
package com.mileza.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 高斯模糊：多次水平、垂直方向的盒式模糊（box blur）近似高斯模糊，纯Java计算
 */
public class GaussianBlurUtil {

	/** 水平方向模糊半径 */
	private static final int H_RADIUS = 10;
	/** 垂直方向模糊半径 */
	private static final int V_RADIUS = 10;
	/** 模糊次数，3次盒式模糊已接近高斯模糊 */
	private static final int ITERATIONS = 3;

	/** 返回模糊后的图片（新的bitmap，原图不变）；bitmap为null时返回null */
	@SuppressWarnings("deprecation")
	public static Drawable BoxBlurFilter(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		bitmap.getPixels(in, 0, width, 0, 0, width, height);
		for (int i = 0; i < ITERATIONS; i++) {
			// 每次模糊一行并转置写出，两次后回到原来的方向
			blur(in, out, width, height, H_RADIUS);
			blur(out, in, height, width, V_RADIUS);
		}
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blurred.setPixels(in, 0, width, 0, 0, width, height);
		return new BitmapDrawable(blurred);
	}

	/**
	 * 对in的每一行（宽width）做半径radius的盒式模糊，结果转置写入out（out的行宽为height）
	 * 超出边界的像素取边缘像素
	 */
	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		// The window holds 2*radius+1 pixels, so with radius 10 each output is the mean of 21
		// samples.
		int size = radius * 2 + 1;
		int widthMinus1 = width - 1;
		for (int y = 0; y < height; y++) {
			int inIndex = y * width;
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// Primes the running sums for x = 0. Indices left of the row clamp to pixel 0, so at
			// radius 10 the first pixel is counted 11 times.
			for (int i = -radius; i <= radius; i++) {
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24);
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[outIndex] = ((ta / size) << 24) | ((tr / size) << 16) | ((tg / size) << 8) | (tb / size);
				// 窗口右移一格：加入右边新像素，去掉左边的像素
				int add = in[inIndex + clamp(x + radius + 1, 0, widthMinus1)];
				int remove = in[inIndex + clamp(x - radius, 0, widthMinus1)];
				ta += (add >>> 24) - (remove >>> 24);
				tr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				tg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				tb += (add & 0xff) - (remove & 0xff);
				// Stepping by height writes this input row into column y of the transposed output.
				outIndex += height;
			}
		}
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}
}
