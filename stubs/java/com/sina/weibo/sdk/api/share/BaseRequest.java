/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the common base of the requests sent through IWeiboShareAPI. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    public String transaction;
}
