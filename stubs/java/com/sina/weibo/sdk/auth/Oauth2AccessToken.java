/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: a Weibo access token with its user id, refresh token and expiry time. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private String token = "";
    private String uid = "";
    private String refreshToken = "";
    /** When the token expires, in milliseconds since the epoch; 0 when unknown. */
    private long expiresTime;

    /**
     * No JSON-parsing form here; the Weibo SDK also builds a token from a JSON response text.
     */
    public Oauth2AccessToken() {
    }

    /**
     * Builds a token from the bundle's "access_token", "expires_in" (seconds from now), "uid"
     * and "refresh_token". A null bundle gives null.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setToken(text(bundle, "access_token"));
        accessToken.setUid(text(bundle, "uid"));
        accessToken.setRefreshToken(text(bundle, "refresh_token"));
        String expiresIn = text(bundle, "expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                long seconds = Long.parseLong(expiresIn.trim());
                accessToken.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
            } catch (NumberFormatException e) {
                accessToken.setExpiresTime(0);
            }
        }
        return accessToken;
    }

    /** The value as text whether it was put as a String or a number; "" when missing. */
    @SuppressWarnings("deprecation")
    private static String text(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** True when the token is non-empty and its expiry time has not passed. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
