/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: helpers. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    /** A fresh random id, such as a share object's identify. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
