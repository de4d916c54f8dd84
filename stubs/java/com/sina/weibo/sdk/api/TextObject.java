/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which can't be had here: a text to share. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
