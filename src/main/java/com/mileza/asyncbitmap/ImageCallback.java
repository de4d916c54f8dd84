/*
 * Receives the loaded bitmap, possibly null, with its requested URL.
 */
package com.mileza.asyncbitmap;

import android.graphics.Bitmap;

public abstract interface ImageCallback {
	public void update(Bitmap bitmap, String url);
}
