/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; the display settings handed to a BitmapLoadCallBack (this stand-in has none). */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
