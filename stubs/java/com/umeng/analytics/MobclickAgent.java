/* Stand-in for the UMeng analytics SDK (com.umeng.analytics), which can't be had here: a plain stand-in that records nothing and lets the app's code run. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
