/*
 * Holds one product's display data: brand and country icons and names, goods name, id and
 * description, two prices and a collected flag. It also holds a data string with its width and
 * height, and two action strings. The class is Serializable, so a whole product can be written out
 * and restored, and every getter returns exactly what its setter stored.
 */
package com.mileza.module;

import java.io.Serializable;

public class SingleProductEnty implements Serializable {

    /**
     * brandicon : http://img3.duitang.com/uploads/item/201202/16/20120216104221_fnB8E.thumb.600_0.jpg
     * data :
     * goodsname : 给你
     * description : 这是蜂蜜！！！
     * countryicon : http://img3.duitang.com/uploads/item/201202/16/20120216104221_fnB8E.thumb.600_0.jpg
     * countryname : 上海
     * goodsid : 1714
     * action :
     * myprice : 2.00
     * marketprice : 3.00
     * ifcollected : true
     * datawidth:""
     * dataheight:""
     * countryaction
     */

    private String brandicon;
    /**
     * data is paired with datawidth and dataheight, but nothing here ties them together, so
     * callers must set all three.
     */
    private String data;
    private String goodsname;
    private String description;
    private String countryicon;
    private String countryname;
    private String goodsid;
    /**
     * action and countryaction are opaque strings that this class never interprets; an empty or
     * null value is passed on unchanged.
     */
    private String action;

    /**
     * Both prices are text, so comparing them needs parsing first; as strings, "10.00" sorts
     * before "9.00".
     */
    private String myprice;
    private String marketprice;
    /**
     * Defaults to false when unset; setIfcollected is the only way to change it here.
     */
    private boolean  ifcollected;

    /**
     * Width and height are strings, and an empty value makes Integer.parseInt throw
     * NumberFormatException, so check before parsing.
     */
    private String datawidth;
    private String dataheight;
    private String countryaction;


    public String getBrandicon() {
        return brandicon;
    }

    public void setBrandicon(String brandicon) {
        this.brandicon = brandicon;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountryicon() {
        return countryicon;
    }

    public void setCountryicon(String countryicon) {
        this.countryicon = countryicon;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = goodsid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMyprice() {
        return myprice;
    }

    public void setMyprice(String myprice) {
        this.myprice = myprice;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }

    public boolean isIfcollected() {
        return ifcollected;
    }

    public void setIfcollected(boolean ifcollected) {
        this.ifcollected = ifcollected;
    }

    public String getDatawidth() {
        return datawidth;
    }

    public void setDatawidth(String datawidth) {
        this.datawidth = datawidth;
    }

    public String getDataheight() {
        return dataheight;
    }

    public void setDataheight(String dataheight) {
        this.dataheight = dataheight;
    }

    public String getCountryaction() {
        return countryaction;
    }

    public void setCountryaction(String countryaction) {
        this.countryaction = countryaction;
    }
}
