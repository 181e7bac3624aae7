/*
 * A coupon with an id, an integer amount and a deadline. It is Parcelable so it can travel between
 * Android components inside an Intent or Bundle.
 */
package com.bramevel.since.juka.my.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券（userCouponList 的 data.list 中的一项）。
 */
public class CouponEntity implements Parcelable {

    private String coupon_id;
    private int money;
    private String deadline;

    /**
     * Leaves every field at null or 0; there are no setters, so values come only from
     * deserialization or from a Parcel.
     */
    public CouponEntity() {
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public int getMoney() {
        return money;
    }

    public String getDeadline() {
        return deadline;
    }

    @Override
    public String toString() {
        return "CouponEntity{" +
                "coupon_id='" + coupon_id + '\'' +
                ", money=" + money +
                ", deadline='" + deadline + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.coupon_id);
        out.writeInt(this.money);
        out.writeString(this.deadline);
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances; newArray
     * creates arrays of the right size.
     */
    public static final Parcelable.Creator<CouponEntity> CREATOR = new Parcelable.Creator<CouponEntity>() {
        public CouponEntity createFromParcel(Parcel in) {
            return new CouponEntity(in);
        }

        public CouponEntity[] newArray(int size) {
            return new CouponEntity[size];
        }
    };

    /**
     * Reads string, int, string in the exact order writeToParcel writes them. Adding a field in
     * one place but not the other shifts every later value.
     */
    private CouponEntity(Parcel in) {
        this.coupon_id = in.readString();
        this.money = in.readInt();
        this.deadline = in.readString();
    }
}
