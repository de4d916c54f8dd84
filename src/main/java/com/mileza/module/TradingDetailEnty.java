/*
 * Holds one withdrawal or repayment record. It carries an int state, apply time, arrival and
 * trading amounts, card name and number, counter fee, failure causes and type, all stored and
 * returned as given.
 */
package com.mileza.module;

import java.io.Serializable;

public class TradingDetailEnty implements Serializable {
    /**
     * Any int is accepted and stored; no check ties the value to the states listed in the note.
     */
    private int state; //正在审核   xxxxx审核不通过   已到账
    private String applytime;
    /**
     * arrivalamount, counterfee and tradingamount are strings and are not cross-checked here, so
     * any arithmetic among them needs parsing first.
     */
    private String arrivalamount;
    private String cardname;
    /**
     * Stored and returned in full as given; any masking for display must be done by the caller.
     */
    private String cardno;
    private String counterfee;//透支手续费
    /**
     * Kept whatever the state is, so it is not cleared when the state changes.
     */
    private String failurecauses;
    private String tradingamount;
    private String type;//还款类型     提现

    public void setState(int state) {
        this.state = state;
    }

    public void setApplytime(String applytime) {
        this.applytime = applytime;
    }

    public void setArrivalamount(String arrivalamount) {
        this.arrivalamount = arrivalamount;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public void setCounterfee(String counterfee) {
        this.counterfee = counterfee;
    }

    public void setFailurecauses(String failurecauses) {
        this.failurecauses = failurecauses;
    }


    public void setTradingamount(String tradingamount) {
        this.tradingamount = tradingamount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public String getApplytime() {
        return applytime;
    }

    public String getArrivalamount() {
        return arrivalamount;
    }

    public String getCardname() {
        return cardname;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCounterfee() {
        return counterfee;
    }

    public String getFailurecauses() {
        return failurecauses;
    }

    public String getTradingamount() {
        return tradingamount;
    }

    public String getType() {
        return type;
    }
}
