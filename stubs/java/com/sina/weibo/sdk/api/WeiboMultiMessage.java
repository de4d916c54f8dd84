/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: a message with a text and an image. */
package com.sina.weibo.sdk.api;

/**
 * Has no mediaObject field.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
