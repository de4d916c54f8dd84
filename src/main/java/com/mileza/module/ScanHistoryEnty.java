/*
 * Holds one scan-history record as plain strings. Values go in through the setters and come back
 * unchanged through the getters, with no checks or conversion. Because the class is Serializable,
 * a whole record can be written out and restored with its field values.
 */
package com.mileza.module;

import java.io.Serializable;

public class ScanHistoryEnty implements Serializable{

    /**
     * goodid : 90
     * shopid : 12
     * goods_name : 160S含果味饮品 24包*205ML
     * goodsprice : 75
     * goodsmarketprice : 38
     * goods_image : 商品图片地址
     * scanftime : 3分钟前
     */

    private String goodid;
    private String shopid;
    private String goods_name;
    /**
     * Prices stay as strings, so callers must parse them before any arithmetic or comparison; a
     * null or non-numeric value is passed through unchanged.
     */
    private String goodsprice;
    private String goodsmarketprice;
    private String goods_image;
    /**
     * Kept as display text rather than a timestamp, so records cannot be ordered by scan time
     * without parsing it.
     */
    private String scanftime;


    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoodsprice(String goodsprice) {
        this.goodsprice = goodsprice;
    }

    public void setGoodsmarketprice(String goodsmarketprice) {
        this.goodsmarketprice = goodsmarketprice;
    }

    public void setScanftime(String scanftime) {
        this.scanftime = scanftime;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getGoodid() {

        return goodid;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoodsprice() {
        return goodsprice;
    }

    public String getGoodsmarketprice() {
        return goodsmarketprice;
    }

    public String getScanftime() {
        return scanftime;
    }

    public String getShopid() {
        return shopid;
    }
}
