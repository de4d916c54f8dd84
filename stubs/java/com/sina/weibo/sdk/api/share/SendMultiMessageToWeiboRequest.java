/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: the request for a text-and-image message. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

    public WeiboMultiMessage multiMessage;
}
