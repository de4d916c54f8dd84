/*
 * Wraps one SharedPreferences file, opened once when the class loads, with typed getters and
 * setters for app state such as the login token, shop id, cart count and home page caches. Every
 * setter commits synchronously before returning. cleanLoginState removes the session-related keys,
 * clears the push alias and tags through JPushUtil and sends the home page broadcast.
 * saveCartGoodsCount also broadcasts, so other components can react after the new count is stored.
 */
package com.mileza.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.jpush.android.api.TagAliasCallback;

import com.mileza.application.CustomApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SharePerferenceHelper {

    /**
     * Used as the preferences file name, not as a key inside the file.
     */
    public static final String saveKey = "localcart";
    /**
     * The stored key strings must stay as spelled; changing one leaves existing saved values
     * unreachable.
     */
    private static final String VERSION_UPDATE = "version_uptate";
    private static final String GUIDE_OPEN_CONFIGURE_ = "isopen_guide";
    private static final String USERID = "user_id";
    private static final String TAGS = "tags";
    private static final String PUSHMSG_ID = "pushmsg_id";
    public static final String CARTGOODSCOUNT = "cartgoodscount";
    public static final String OPENED = "opened";
    public static final String SHOPID = "shopid";
    public static final String GOODSIDS = "goodsids";
    public static final String TOKEN = "token";
    public static final String PROFIT = "profit";
    public static final String APPID = "appid";
    public static final String PURCHASES = "purchases";
    public static final String ATTENTION = "attention";
    public static final String ADDSHAREGUIDE = "addshareguide";
    public static final String HOMEPAGEVERSION = "homepageversion";
    public static final String MAINTAB = "maintab";
    public static final String MAINSEARCHHINT = "mainsearchhint";
    public static final String HOMEITEMPAGECACHE = "homeitempagecache";

    /**
     * Initialized during class loading, so CustomApplication.Instance must already be set before
     * any member of this class is used. Otherwise the static initializer throws and the class
     * cannot be used.
     */
    public static SharedPreferences sp = CustomApplication.Instance.getSharedPreferences(saveKey, 0);

    /**
     * Keys not removed here survive a logout: APPID, CARTGOODSCOUNT, ADDSHAREGUIDE,
     * GUIDE_OPEN_CONFIGURE_, MAINTAB, MAINSEARCHHINT, HOMEPAGEVERSION and the per-index home page
     * caches.
     */
    public static void cleanLoginState() {
        Editor editor = sp.edit();
        editor.remove(OPENED);
        editor.remove(SHOPID);
        editor.remove(GOODSIDS);
        editor.remove(TOKEN);
        editor.remove(PROFIT);
        editor.remove(USERID);
        editor.remove(TAGS);
        editor.remove(VERSION_UPDATE);
        editor.remove(PUSHMSG_ID);
        editor.remove(PURCHASES);
        editor.remove(ATTENTION);
        editor.commit();

        // Passes an empty alias and an empty tag set; the result callback ignores the outcome, so
        // a failed reset goes unnoticed.
        JPushUtil.setAliasAndTags(CustomApplication.Instance,"",new HashSet<String>(),new TagAliasCallback() {

            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        ((CustomApplication)CustomApplication.Instance).sendHomePageBroadcast(false);
    }

    /**
     * Returns 0 when nothing is stored; getFloat throws ClassCastException if a non-float value
     * was saved under PROFIT.
     */
    public static float getProfit() {
        return sp.getFloat(PROFIT,0);
    }

    /**
     * Creates a random UUID on first use and persists it, so later calls return the same value
     * until the app data is cleared. A stored empty string counts as absent and is replaced.
     */
    public static String getAppId() {
        String aid = sp.getString(APPID,"");
        if(TextUtils.isEmpty(aid)) {
            UUID uuid = UUID.randomUUID();
            Editor editor = sp.edit();
            editor.putString(APPID,uuid.toString());
            editor.commit();
            aid = uuid.toString();
        }
        return aid;
    }

    public static void saveShopId(long shopid) {
        Editor editor = sp.edit();
        editor.putLong(SHOPID, shopid);
        editor.commit();
    }

    public static void saveAttentions(String attentions) {
        Editor editor = sp.edit();
        editor.putString(ATTENTION, attentions);
        editor.commit();
    }

    public static void saveMainSearchHint(String hint) {
        Editor editor = sp.edit();
        editor.putString(MAINSEARCHHINT, hint);
        editor.commit();
    }

    public static String getMainsearchhint(){
        String hint = sp.getString(MAINSEARCHHINT,"");
        return hint;
    }

    public static String getAttentions() {
        String attention = sp.getString(ATTENTION,"");
        return attention;
    }

    public static void savePurchases(String purchases) {
        Editor editor = sp.edit();
        editor.putString(PURCHASES, purchases);
        editor.commit();
    }

    public static String getPurchases() {
        String purchases = sp.getString(PURCHASES,"");
        return purchases;
    }

    public static void saveAddShareGuide() {
        Editor editor = sp.edit();
        editor.putBoolean(ADDSHAREGUIDE, true);
        editor.commit();
    }

    /**
     * Accepts any key, including the named constants, so a caller can overwrite for example TOKEN.
     * A key that already holds a non-string value makes getWithKey throw ClassCastException.
     */
    public static void saveWithKey(String key,String value) {
        Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getWithKey(String key) {
        String value = sp.getString(key,"");
        return value;
    }

    public static long getShopId() {
        long sid = sp.getLong(SHOPID,0);
        return sid;
    }

    public static boolean getAddShareGuide() {
        boolean asg = sp.getBoolean(ADDSHAREGUIDE,false);
        return asg;
    }

    public static void saveToken(String token) {
        Editor editor = sp.edit();
        editor.putString(TOKEN, token);
        editor.commit();
    }

    public static void saveOpened(boolean isOpen) {
        Editor editor = sp.edit();
        editor.putBoolean(OPENED, isOpen);
        editor.commit();
    }

    public static void saveUserId(String userid) {
        Editor editor = sp.edit();
        editor.putString(USERID, userid);
        editor.commit();
    }

    public static String getUserId() {
        return sp.getString(USERID, "");
    }

    public static void saveTags(String tags) {
        Editor editor = sp.edit();
        editor.putString(TAGS, tags);
        editor.commit();
    }

    public static String getTags() {
        return sp.getString(TAGS, "");
    }

    public static void savePUSHMSGID(String pushmsg_id) {
        Editor editor = sp.edit();
        editor.putString(PUSHMSG_ID, pushmsg_id);
        editor.commit();
    }

    /**
     * Defaults to "0" instead of an empty string when no push message id is stored.
     */
    public static String getPUSHMSGID() {
        return sp.getString(PUSHMSG_ID, "0");
    }

    /**
     * Commits before broadcasting so receivers that read getCartGoodsCount see the new value.
     */
    public static void saveCartGoodsCount(int count) {
        Editor editor = sp.edit();
        editor.putInt(CARTGOODSCOUNT, count);
        editor.commit();

        Intent intent = new Intent();
        intent.setAction("com_xianliferefresh_car_action_1");
        CustomApplication.Instance.sendBroadcast(intent);
    }

    public static void saveMainTab(String tabs) {
        Editor editor = sp.edit();
        editor.putString(MAINTAB, tabs);
        editor.commit();
    }

    public static String getMainTab() {
        String data = sp.getString(MAINTAB,"");
        return data;
    }

    /**
     * Each tab index gets its own key; for example, itemIndex 2 is stored under
     * "homeitempagecache_2".
     */
    public static void saveHomeItemPageCache(String data,int itemIndex) {
        Editor editor = sp.edit();
        editor.putString(HOMEITEMPAGECACHE+"_"+itemIndex, data);
        editor.commit();
    }

    public static String getHomeItemPageCache(int itemIndex) {
        String data = sp.getString(HOMEITEMPAGECACHE+"_"+itemIndex,"");
        return data;
    }

    public static void saveHomePageVersion(String version) {
        Editor editor = sp.edit();
        editor.putString(HOMEPAGEVERSION, version);
        editor.commit();
    }

    public static String getHomePageVersion() {
        // Defaults to "0" when no home page version has been saved.
        String version = sp.getString(HOMEPAGEVERSION,"0");
        return version;
    }

    public static int getCartGoodsCount() {
        int count = sp.getInt(CARTGOODSCOUNT, 0);
        return count;
    }

    public static String getToken() {
        String token = sp.getString(TOKEN, "");
        return token;
    }

    public static void saveGuideOpenConfigure(boolean isopen) {
        Editor editor = sp.edit();
        editor.putBoolean(GUIDE_OPEN_CONFIGURE_, isopen);
        editor.commit();
    }

    public static boolean getGuideOpenConfigure() {
        // Defaults to true, so the guide counts as enabled until saveGuideOpenConfigure(false) is
        // stored.
        return sp.getBoolean(GUIDE_OPEN_CONFIGURE_, true);
    }

    public static void saveVersionUpdateTime(long time) {
        Editor editor = sp.edit();
        editor.putLong(VERSION_UPDATE, time);
        editor.commit();
    }

    public static long getVersionUpdateTime() {
        return sp.getLong(VERSION_UPDATE, 0);
    }
}
