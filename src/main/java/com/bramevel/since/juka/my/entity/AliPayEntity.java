/*
 * Holds the name and account of a withdrawal payout target. Both are fixed at construction and
 * have no setters, so changing either one means building and saving a new instance.
 */
package com.bramevel.since.juka.my.entity;

/**
 * 本地保存的支付宝提现账户（姓名、账号），以Gson JSON存放在 aliaccount 偏好中。
 */
public class AliPayEntity {

    private String name;
    private String account;

    public AliPayEntity(String name, String account) {
        this.name = name;
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "AliPayEntity{" +
                "name='" + name + '\'' +
                ", account='" + account + '\'' +
                '}';
    }
}
