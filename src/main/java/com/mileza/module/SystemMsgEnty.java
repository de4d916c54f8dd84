/*
 * Holds one system message: its id, title, time, content, image, style code and details page. It
 * also carries a local isExpand flag that starts false and changes only through setExpand. Every
 * other value is stored and returned as given.
 */
package com.mileza.module;

import java.io.Serializable;

public class SystemMsgEnty implements Serializable{
    /**
     * messageid : 62
     * title : 会员转店成功
     * datetime : 2016-11-24 18:51:11
     * content : 您在2016-11-24 18:51:11提交的会员转店申请已于2016-11-24 18:51:39审核通过，会员转店成功
     * image : 消息图片地址
     * messagestyle : 0
     * detailspage : www.baidu.com
     * isExpand
     */

    private int messageid;
    private String title;
    /**
     * Kept as text, so ordering messages by time needs parsing; sorting the raw strings works only
     * while every value uses the same fixed-width format.
     */
    private String datetime;
    private String content;
    private String image;
    private int messagestyle;// messageType     0是自定义的，  1是直接跳到H5连接
    private String detailspage;

    private boolean isExpand = false;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessagestyle(int messagestyle) {
        this.messagestyle = messagestyle;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageid(int messageid) {
        this.messageid = messageid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDetailspage(String detailspage) {
        this.detailspage = detailspage;
    }

    /**
     * The setter and getter drop the field's is prefix, giving setExpand and isExpand.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getTitle() {

        return title;
    }

    public int getMessagestyle() {
        return messagestyle;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getContent() {
        return content;
    }

    public int getMessageid() {
        return messageid;
    }

    public String getImage() {
        return image;
    }

    public String getDetailspage() {
        return detailspage;
    }

    public boolean isExpand() {
        return isExpand;
    }
}
