/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; told on the main thread whether BitmapUtils could load an image. The callback shows the bitmap itself. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Lacks xUtils's onLoadStarted, onLoading and setBitmap helpers.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
