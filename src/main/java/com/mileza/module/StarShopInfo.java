/*
 * Holds a featured-shop entry with an int id, introduction, name, image and a goods string. The
 * class is Serializable, so an entry can be written out and restored whole.
 */
package com.mileza.module;

import java.io.Serializable;

public class StarShopInfo implements Serializable {
    /**
     * An int here, while ScanHistoryEnty keeps shopid as a string, so matching the two needs
     * Integer.parseInt or String.valueOf; reads 0 when unset.
     */
    private int shopid;
    private String shopintroduce;
    private String shopname;
    private String shopimg;
    /**
     * A single unparsed string rather than a list; callers decode it themselves.
     */
    private String goods;

    public void setShopid(int shopid) {
        this.shopid = shopid;
    }

    public void setShopintroduce(String shopintroduce) {
        this.shopintroduce = shopintroduce;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setShopimg(String shopimg) {
        this.shopimg = shopimg;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public int getShopid() {
        return shopid;
    }

    public String getShopintroduce() {
        return shopintroduce;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShopimg() {
        return shopimg;
    }

    public String getGoods() {
        return goods;
    }
}
