/*
 * One wallet history row as the server returns it: an int kind plus time and amount kept as text.
 * It has no setters, so its values arrive only through deserialization.
 */
package com.bramevel.since.juka.my.entity;

/**
 * 钱包明细（myWalletHistory 的 data.list 中的一项）：type 1 为提现，其他为支付。
 */
public class AccountEntity {

    private int type;
    private String time;
    private String fee;

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getFee() {
        return fee;
    }

    @Override
    public String toString() {
        return "AccountEntity{" +
                "type=" + type +
                ", time='" + time + '\'' +
                ", fee='" + fee + '\'' +
                '}';
    }
}
