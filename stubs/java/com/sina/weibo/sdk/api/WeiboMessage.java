/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: a message with one media object. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
