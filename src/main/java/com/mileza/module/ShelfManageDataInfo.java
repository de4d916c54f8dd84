/*
 * Holds a page summary for shelf management: whether more data follows, the goods and shelf
 * counts, and a goods-types string.
 */
package com.mileza.module;

public class ShelfManageDataInfo {
    /**
     * Defaults to false, so data that never sets it reads as having no further page.
     */
    private boolean hasmore;
    private int goodscount;
    private int shelvescount;
    private String goodstypes;

    public void setGoodscount(int goodscount) {
        this.goodscount = goodscount;
    }

    public void setGoodstypes(String goodstypes) {
        this.goodstypes = goodstypes;
    }

    public void setHasmore(boolean hasmore) {
        this.hasmore = hasmore;
    }

    public void setShelvescount(int shelvescount) {
        this.shelvescount = shelvescount;
    }

    public boolean isHasmore() {
        return hasmore;
    }

    public int getGoodscount() {
        return goodscount;
    }

    public int getShelvescount() {
        return shelvescount;
    }

    public String getGoodstypes() {
        return goodstypes;
    }
}
