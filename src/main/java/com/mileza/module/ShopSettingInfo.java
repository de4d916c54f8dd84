/*
 * Holds the editable shop settings (logo, name, description and notice) as four strings, set and
 * read directly with no checks on length or emptiness.
 */
package com.mileza.module;

public class ShopSettingInfo {
    /**
     * All four fields stay null until their setters are called.
     */
    private String logo;
    private String shopname;
    private String description;
    private String notice;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getDescription() {

        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getShopname() {
        return shopname;
    }

    public String getNotice() {
        return notice;
    }
}
