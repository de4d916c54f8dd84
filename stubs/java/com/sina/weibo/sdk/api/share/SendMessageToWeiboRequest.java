/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the request for a single-object message. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;
}
