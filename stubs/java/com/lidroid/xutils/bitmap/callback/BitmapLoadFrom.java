/* Stand-in for the xUtils library (com.lidroid.xutils), which can't be had here: a small working replacement; where a loaded bitmap came from (this stand-in always loads from the URI). */
package com.lidroid.xutils.bitmap.callback;

/**
 * Lacks xUtils's memory and disk cache values.
 */
public enum BitmapLoadFrom {
    URI
}
