/*
 * Groups three parts of a shelf response: the activity, the goods list and the goods class info.
 * Each is kept as an unparsed string that callers must decode themselves.
 */
package com.mileza.module;

public class ShelfDatas {
    private String activity;
    private String goods_list;
    private String goods_class_info;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getGoods_list() {
        return goods_list;
    }

    public void setGoods_list(String goods_list) {
        this.goods_list = goods_list;
    }

    public String getGoods_class_info() {
        return goods_class_info;
    }

    public void setGoods_class_info(String goods_class_info) {
        this.goods_class_info = goods_class_info;
    }
}
