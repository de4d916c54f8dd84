/*
 * Holds one goods row for shelf management. Names, images, prices, profit and sales counts are
 * strings, alongside two boolean flags. The class is Serializable, so a row can be written out and
 * restored whole.
 */
package com.mileza.module;

import java.io.Serializable;

public class ShelfManageGoodsList implements Serializable {
    private String goods_name;
    private String goods_image;
    /**
     * word and image are kept separately from goods_name and goods_image; neither pair is filled
     * from the other.
     */
    private String word;
    private String image;
    private String id;
    /**
     * profit, selltimes and price stay as text and must be parsed before any sum or comparison.
     */
    private String profit;
    private String selltimes;
    private String price;
    /**
     * istop and sellout both default to false when never set.
     */
    private boolean istop;
    private boolean sellout;

    /**
     * Set and read apart from the other fields; no fixed set of values exists here, so any string
     * is accepted.
     */
    private String optype;

    public void setWord(String word) {
        this.word = word;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }


    public void setPrice(String price) {
        this.price = price;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setSellout(boolean sellout) {
        this.sellout = sellout;
    }

    public void setSelltimes(String selltimes) {
        this.selltimes = selltimes;
    }

    public boolean isIstop() {
        return istop;
    }

    public boolean isSellout() {
        return sellout;
    }

    public String getProfit() {
        return profit;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getSelltimes() {
        return selltimes;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getImage() {
        return image;
    }

    public String getWord() {
        return word;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    public String getOptype() {

        return optype;
    }
}
