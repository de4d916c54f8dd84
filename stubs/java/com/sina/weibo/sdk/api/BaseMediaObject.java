/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the common base of the objects a Weibo message carries. */
package com.sina.weibo.sdk.api;

/**
 * Lacks title, description and thumbData.
 */
public abstract class BaseMediaObject {

    public String identify;
    public String actionUrl;
}
