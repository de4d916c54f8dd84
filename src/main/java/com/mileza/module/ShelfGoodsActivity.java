/*
 * Holds the data of one promotion shown with shelf goods. Every value, including times, states,
 * prices and flags, is kept as a string exactly as received. No method derives or checks anything:
 * each getter returns what its setter stored, so parsing times, comparing start and end, and
 * turning discount or freight values into numbers all fall to the caller.
 */
package com.mileza.module;

public class ShelfGoodsActivity {
    /**
     * Declared apart from the other fields but behaves like them: null until its setter is called.
     */
    private String end_time;

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    private String bl_banner;

    /**
     * A status kept as text; nothing here recomputes it from start_time and end_time, so it can
     * disagree with them if either is changed on its own.
     */
    private String time_status;
    private String bl_banner2;
    /**
     * bl_discount and bl_discount_price are separate strings with no link kept between them;
     * setting one does not update the other.
     */
    private String bl_discount;
    /**
     * Three banner strings are held side by side, and none falls back to another when it is empty
     * or null.
     */
    private String bl_wap_banner;
    private String goods_class_id;
    private String bundling_recommend;
    private String bundling_type;
    private String bundling_recommeend_pos;
    /**
     * Start and end times are not validated, so a start later than the end, or an empty value, is
     * kept as is.
     */
    private String start_time;
    private String bl_state;
    /**
     * The freight value and the freight choice are stored independently; this class does not
     * decide which one applies.
     */
    private String bl_freight;
    private String bl_freight_choose;
    private String bl_discount_price;
    private String store_name;
    private String bl_explain;
    /**
     * store_id and store_name are separate strings with no check that they belong together.
     */
    private String store_id;
    private String bl_title;
    private String bl_name;
    /**
     * The id is a string, so ids must be compared with equals rather than ==, and numeric ordering
     * needs parsing first.
     */
    private String bl_id;

    public String getBl_banner() {
        return bl_banner;
    }

    public void setBl_banner(String bl_banner) {
        this.bl_banner = bl_banner;
    }

    public String getTime_status() {
        return time_status;
    }

    public void setTime_status(String time_status) {
        this.time_status = time_status;
    }

    public String getBl_banner2() {
        return bl_banner2;
    }

    public void setBl_banner2(String bl_banner2) {
        this.bl_banner2 = bl_banner2;
    }

    public String getBl_discount() {
        return bl_discount;
    }

    public void setBl_discount(String bl_discount) {
        this.bl_discount = bl_discount;
    }

    public String getBl_wap_banner() {
        return bl_wap_banner;
    }

    public void setBl_wap_banner(String bl_wap_banner) {
        this.bl_wap_banner = bl_wap_banner;
    }

    public String getGoods_class_id() {
        return goods_class_id;
    }

    public void setGoods_class_id(String goods_class_id) {
        this.goods_class_id = goods_class_id;
    }

    public String getBundling_recommend() {
        return bundling_recommend;
    }

    public void setBundling_recommend(String bundling_recommend) {
        this.bundling_recommend = bundling_recommend;
    }

    public String getBundling_type() {
        return bundling_type;
    }

    public void setBundling_type(String bundling_type) {
        this.bundling_type = bundling_type;
    }

    public String getBundling_recommeend_pos() {
        return bundling_recommeend_pos;
    }

    public void setBundling_recommeend_pos(String bundling_recommeend_pos) {
        this.bundling_recommeend_pos = bundling_recommeend_pos;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getBl_state() {
        return bl_state;
    }

    public void setBl_state(String bl_state) {
        this.bl_state = bl_state;
    }

    public String getBl_freight() {
        return bl_freight;
    }

    public void setBl_freight(String bl_freight) {
        this.bl_freight = bl_freight;
    }

    public String getBl_freight_choose() {
        return bl_freight_choose;
    }

    public void setBl_freight_choose(String bl_freight_choose) {
        this.bl_freight_choose = bl_freight_choose;
    }

    public String getBl_discount_price() {
        return bl_discount_price;
    }

    public void setBl_discount_price(String bl_discount_price) {
        this.bl_discount_price = bl_discount_price;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getBl_explain() {
        return bl_explain;
    }

    public void setBl_explain(String bl_explain) {
        this.bl_explain = bl_explain;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getBl_title() {
        return bl_title;
    }

    public void setBl_title(String bl_title) {
        this.bl_title = bl_title;
    }

    public String getBl_name() {
        return bl_name;
    }

    public void setBl_name(String bl_name) {
        this.bl_name = bl_name;
    }

    public String getBl_id() {
        return bl_id;
    }

    public void setBl_id(String bl_id) {
        this.bl_id = bl_id;
    }
}
