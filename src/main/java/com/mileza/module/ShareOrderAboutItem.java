/*
 * Holds one shared-order entry: its id, content, praise count, whether it has been praised, a
 * message field and an image, each set and read directly.
 */
package com.mileza.module;

public class ShareOrderAboutItem {

    /**
     * basksingleid : 31
     * basksinglecontent : 13
     * praise : 0
     * ifpraise : false
     * message : []
     */
    private String message;
    private String img;
    private String basksingleid;
    private String basksinglecontent;
    /**
     * The praise count is kept as text and is not tied to ifpraise; changing one leaves the other
     * as it was.
     */
    private String praise;
    /**
     * Defaults to false when never set.
     */
    private boolean ifpraise;

    public boolean isIfpraise() {
        return ifpraise;
    }

    public void setIfpraise(boolean ifpraise) {
        this.ifpraise = ifpraise;
    }

    public String getBasksingleid() {
        return basksingleid;
    }

    public void setBasksingleid(String basksingleid) {
        this.basksingleid = basksingleid;
    }

    public String getBasksinglecontent() {
        return basksinglecontent;
    }

    public void setBasksinglecontent(String basksinglecontent) {
        this.basksinglecontent = basksinglecontent;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
