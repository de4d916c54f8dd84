/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: what an Activity implements to hear a share's result. */
package com.sina.weibo.sdk.api.share;

/**
 * No Request interface here.
 */
public interface IWeiboHandler {

    interface Response {

        void onResponse(BaseResponse response);
    }
}
