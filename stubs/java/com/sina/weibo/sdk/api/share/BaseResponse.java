/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the result of a share handed back to IWeiboHandler.Response (errCode 0 ok, 1 cancelled, 2 failed). */
package com.sina.weibo.sdk.api.share;

/**
 * No errMsg or transaction here.
 */
public class BaseResponse {

    public int errCode;
}
