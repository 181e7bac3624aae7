/*
 * An entry ticket's details, all kept as strings. They arrive inside a scanned QRcode and are then
 * passed on as the "ticket" Parcelable extra to the confirmation screen. The scanner compares
 * game_id as text with the event id, so "012" does not match event 12. Nothing changes a ticket
 * after it is built: only the public constructor and the Parcel constructor write its fields.
 */
package com.bramevel.since.juka.my.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 入场券：二维码里的票信息，验票页面通过 Parcelable 收到。
 */
public class Ticket implements Parcelable {

    private String number;
    private String mobile;
    private String uid;
    private String signin;
    private String game_id;
    private String birthday;
    private String total_fee;
    private String gender;
    private String nickname;

    /**
     * Takes the nine values in field order. Every parameter is a String, so two swapped arguments
     * still compile and silently store the wrong data.
     */
    public Ticket(String number, String mobile, String uid, String signin, String game_id, String birthday, String total_fee, String gender, String nickname) {
        this.number = number;
        this.mobile = mobile;
        this.uid = uid;
        this.signin = signin;
        this.game_id = game_id;
        this.birthday = birthday;
        this.total_fee = total_fee;
        this.gender = gender;
        this.nickname = nickname;
    }

    public String getNumber() {
        return number;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUid() {
        return uid;
    }

    public String getSignin() {
        return signin;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "Ticket{" +
                "number='" + number + '\'' +
                ", mobile='" + mobile + '\'' +
                ", uid='" + uid + '\'' +
                ", signin='" + signin + '\'' +
                ", game_id='" + game_id + '\'' +
                ", birthday='" + birthday + '\'' +
                ", total_fee='" + total_fee + '\'' +
                ", gender='" + gender + '\'' +
                ", nickname='" + nickname + '\'' +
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
        out.writeString(this.number);
        out.writeString(this.mobile);
        out.writeString(this.uid);
        out.writeString(this.signin);
        out.writeString(this.game_id);
        out.writeString(this.birthday);
        out.writeString(this.total_fee);
        out.writeString(this.gender);
        out.writeString(this.nickname);
    }

    /**
     * Used by getParcelableExtra on the receiving side; createFromParcel hands the parcel to the
     * private reader below.
     */
    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    /**
     * Reads the nine strings back in writeToParcel's order; any field that was null when written
     * comes back as null.
     */
    private Ticket(Parcel in) {
        this.number = in.readString();
        this.mobile = in.readString();
        this.uid = in.readString();
        this.signin = in.readString();
        this.game_id = in.readString();
        this.birthday = in.readString();
        this.total_fee = in.readString();
        this.gender = in.readString();
        this.nickname = in.readString();
    }
}
