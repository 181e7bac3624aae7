package com.bramevel.since.juka.my.entity;

/**
 * 钱包明细（myWalletHistory 的 data.list 中的一项）：type 1 为提现，其他为支付。
 */
public class AccountEntity {

    private int type;
    private String time;
    private String fee;

    public AccountEntity() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
