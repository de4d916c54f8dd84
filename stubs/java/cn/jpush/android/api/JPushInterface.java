/* Stand-in for the JPush push SDK (cn.jpush.android.api), which can't be had here: a plain stand-in with the intent constants the app's receiver checks; it pushes nothing, and keeps the last alias and tags it was given so a test can read them. */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The alias last given to setAliasAndTags. */
    public static String alias;
    /** The tags last given to setAliasAndTags. */
    public static Set<String> tags;

    private JPushInterface() {
    }

    /**
     * Empty here; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void clearAllNotifications(Context context) {
    }

    /** Keeps alias and tags, then reports success (code 0) as the service would. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        if (callback != null) {
            // Runs at once on the caller's thread; JPush reports later, after its server answers.
            callback.gotResult(0, alias, tags);
        }
    }
}
