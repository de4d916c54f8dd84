/*
 * Holds sales counts for today, the previous day and in total, plus a link string, as plain fields
 * with getters and setters; nothing checks how the three counts relate.
 */
package com.mileza.module;

public class SellManage {

    /**
     * today : 1
     * yestoday : 1
     * total : 5
     * checkurl : http://xxxxx.html
     */

    private int today;
    private int yestoday;
    private int total;
    /**
     * Stored as given; nothing here checks that it is a well-formed address.
     */
    private String checkurl;

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public int getYestoday() {
        return yestoday;
    }

    public void setYestoday(int yestoday) {
        this.yestoday = yestoday;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getCheckurl() {
        return checkurl;
    }

    public void setCheckurl(String checkurl) {
        this.checkurl = checkurl;
    }


}
