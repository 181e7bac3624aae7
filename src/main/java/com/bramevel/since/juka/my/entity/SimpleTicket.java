/*
 * Plain data holder for a short order record: two ints, a fee and two strings, with getters,
 * setters and a debug toString. It does not implement Parcelable, so unlike JoinedUserInfo it
 * cannot be put into an Intent as a Parcelable extra.
 */
package com.bramevel.since.juka.my.entity;

/**
 * @file 简短的订单数据entity
 */
public class SimpleTicket {
    private int number_0;
    private int number_1;
    /**
     * The fee is kept as a String, so any sum or comparison needs the caller to parse it first.
     */
    private String total_fee;
    private String signin;
    private String stime;

    public int getNumber_0() {
        return number_0;
    }

    public void setNumber_0(int number_0) {
        this.number_0 = number_0;
    }

    public int getNumber_1() {
        return number_1;
    }

    public void setNumber_1(int number_1) {
        this.number_1 = number_1;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getSignin() {
        return signin;
    }

    public void setSignin(String signin) {
        this.signin = signin;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    @Override
    public String toString() {
        return "SimpleTicket{" +
                "number_0=" + number_0 +
                ", number_1=" + number_1 +
                ", total_fee='" + total_fee + '\'' +
                ", signin='" + signin + '\'' +
                ", stime='" + stime + '\'' +
                '}';
    }
}
