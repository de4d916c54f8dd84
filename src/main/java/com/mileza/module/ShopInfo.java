/*
 * Holds the shop summary and account state: monthly income and sales, level progress, shelf count,
 * rate, shop identity and bound mobile. It also carries the integer authorize status with its
 * info, date and level name, the real-name flags and labels, and whether a password is set. Every
 * value is stored and returned unchanged. The meaning of the authorize codes is given in the note
 * above the fields, and nothing here checks that a value falls in that range.
 */
package com.mileza.module;

public class ShopInfo {
//    数据格式 authorize      是否开通联盟状态 0未开通1已开通2已过期3冻结4审核中5审核不过6未填写联盟信息
//    authorizeinfo   联盟信息
//    authorizedate   联盟时间
//    authorizelevelname  联盟角色名称
//    showbindmobile  判断是否显示绑定手机号
//    isrealnname     判断是否实名
//    realnametitle   实名按钮的标题
//    realnamebtn     实名跳转的连接

    private double monthincome;
    private double monthsell;
    private boolean ishs;
    /**
     * Stored as given; no rule here keeps it at or above zero.
     */
    private double tonextlevel;
    private int shelfcount;
    /**
     * rate stays a string while the other figures are numbers, so it cannot join their arithmetic
     * without parsing.
     */
    private String rate;
    private String shopid;
    private String shopname;
    private String shopimg;

    /**
     * Kept as text, so any leading zeros and formatting survive as received.
     */
    private String member_mobile;

    /**
     * Defaults to 0 when unset, which under the codes listed above reads as not opened.
     */
    private int authorize;
    private String authorizeinfo;
    private String authorizedate;
    private String authorizelevelname;
    private boolean showauthorize;
    /**
     * The accessors keep the field's is prefix, giving setIsShowBindmobile and isIsShowBindmobile.
     */
    private boolean isShowBindmobile;
    private boolean isrealnname;
    private String realnametitle;
    private String realnamebtn;

    /**
     * Defaults to false, so a shop whose data never sets it is treated as having no password.
     */
    private boolean haspassword;

    public boolean isHaspassword() {
        return haspassword;
    }

    public void setHaspassword(boolean haspassword) {
        this.haspassword = haspassword;
    }


    public void setIshs(boolean ishs) {
        this.ishs = ishs;
    }

    public void setMonthincome(double monthincome) {
        this.monthincome = monthincome;
    }

    public void setMonthsell(double monthsell) {
        this.monthsell = monthsell;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setShelfcount(int shelfcount) {
        this.shelfcount = shelfcount;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public void setShopimg(String shopimg) {
        this.shopimg = shopimg;
    }

    public void setTonextlevel(double tonextlevel) {
        this.tonextlevel = tonextlevel;
    }

    public boolean isIshs() {
        return ishs;
    }

    public void setAuthorize(int authorize) {
        this.authorize = authorize;
    }

    public void setAuthorizeinfo(String authorizeinfo) {
        this.authorizeinfo = authorizeinfo;
    }

    public void setAuthorizedate(String authorizedate) {
        this.authorizedate = authorizedate;
    }

    public void setAuthorizelevelname(String authorizelevelname) {
        this.authorizelevelname = authorizelevelname;
    }

    public void setShowauthorize(boolean showauthorize) {
        this.showauthorize = showauthorize;
    }

    public void setIsShowBindmobile(boolean showBindmobile) {
        isShowBindmobile = showBindmobile;
    }

    public void setIsrealnname(boolean isrealnname) {
        this.isrealnname = isrealnname;
    }

    public void setRealnametitle(String realnametitle) {
        this.realnametitle = realnametitle;
    }

    public void setRealnamebtn(String realnamebtn) {
        this.realnamebtn = realnamebtn;
    }


    public double getMonthincome() {
        return monthincome;
    }

    public double getMonthsell() {
        return monthsell;
    }

    public double getTonextlevel() {
        return tonextlevel;
    }

    public int getShelfcount() {
        return shelfcount;
    }

    public String getRate() {
        return rate;
    }

    public String getShopid() {
        return shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public String getShopimg() {
        return shopimg;
    }

    public void setMember_mobile(String member_mobile) {
        this.member_mobile = member_mobile;
    }

    public String getMember_mobile() {
        return member_mobile;
    }


    public int getAuthorize() {
        return authorize;
    }

    public String getAuthorizeinfo() {
        return authorizeinfo;
    }

    public String getAuthorizedate() {
        return authorizedate;
    }

    public String getAuthorizelevelname() {
        return authorizelevelname;
    }

    public boolean isShowauthorize() {
        return showauthorize;
    }

    public boolean isIsShowBindmobile() {
        return isShowBindmobile;
    }

    public boolean isIsrealnname() {
        return isrealnname;
    }

    public String getRealnametitle() {
        return realnametitle;
    }

    public String getRealnamebtn() {
        return realnamebtn;
    }
}
