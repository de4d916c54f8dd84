/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which can't be had here: an image to share, given by a file path. */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
