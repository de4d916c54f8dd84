/* Stand-in for the UMeng update SDK (com.umeng.update), which can't be had here: a plain stand-in that checks nothing and lets the app's code run. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void forceUpdate(Context context) {
    }
}
