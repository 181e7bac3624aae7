/*
 * Holds one sign-up user's record as twenty string fields and two int fields, read and written
 * through plain getters and setters, and lets Android carry the record between components as a
 * Parcelable. writeToParcel writes every field in one fixed order, and the private Parcel
 * constructor, reached only through CREATOR, reads them back in that same order. A Parcel stores
 * no field names, so these two sequences must stay aligned for a round trip to give back the same
 * values. The public no-argument constructor leaves every string null and both ints 0 until
 * setters fill them.
 */
package com.bramevel.since.juka.my.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报名人数据entity
 */
public class JoinedUserInfo implements Parcelable {
    /**
     * Every String field starts as null and stays null unless a setter or the Parcel constructor
     * assigns it; readString hands back null for a null that writeString wrote, so null survives a
     * round trip.
     */
    private String uid;
    private String birthday;
    private String umeng_token;
    private String city_name;
    private String register_time;
    private String stime;
    private String nickname;
    private String user_type;
    private String device_type;
    private String job;
    private String device_id;
    /**
     * number_1 and number_0 are the only int fields; they default to 0 and sit at positions 12 and
     * 13 of the 22 written values, between device_id and avatar.
     */
    private int number_1;
    private int number_0;
    private String avatar;
    private String password;
    private String version;
    private String city_id;
    private String signin;
    private String login_time;
    private String gender;
    private String modify_time;
    private String mobile;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getUmeng_token() {
        return umeng_token;
    }

    public void setUmeng_token(String umeng_token) {
        this.umeng_token = umeng_token;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getNumber_1() {
        return number_1;
    }

    public void setNumber_1(int number_1) {
        this.number_1 = number_1;
    }

    public int getNumber_0() {
        return number_0;
    }

    public void setNumber_0(int number_0) {
        this.number_0 = number_0;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getSignin() {
        return signin;
    }

    public void setSignin(String signin) {
        this.signin = signin;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getModify_time() {
        return modify_time;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Builds a debug string from all 22 fields in declaration order, wrapping string values in
     * single quotes and leaving the two ints bare; a null string prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "JoinedUserInfo{" +
                "uid='" + uid + '\'' +
                ", birthday='" + birthday + '\'' +
                ", umeng_token='" + umeng_token + '\'' +
                ", city_name='" + city_name + '\'' +
                ", register_time='" + register_time + '\'' +
                ", stime='" + stime + '\'' +
                ", nickname='" + nickname + '\'' +
                ", user_type='" + user_type + '\'' +
                ", device_type='" + device_type + '\'' +
                ", job='" + job + '\'' +
                ", device_id='" + device_id + '\'' +
                ", number_1=" + number_1 +
                ", number_0=" + number_0 +
                ", avatar='" + avatar + '\'' +
                ", password='" + password + '\'' +
                ", version='" + version + '\'' +
                ", city_id='" + city_id + '\'' +
                ", signin='" + signin + '\'' +
                ", login_time='" + login_time + '\'' +
                ", gender='" + gender + '\'' +
                ", modify_time='" + modify_time + '\'' +
                ", mobile='" + mobile + '\'' +
                '}';
    }

    /**
     * Returns 0 because only strings and ints are written; the file-descriptor flag is only needed
     * when a Parcel carries file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them; flags is not
     * consulted because no field is itself Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.birthday);
        dest.writeString(this.umeng_token);
        dest.writeString(this.city_name);
        dest.writeString(this.register_time);
        dest.writeString(this.stime);
        dest.writeString(this.nickname);
        dest.writeString(this.user_type);
        dest.writeString(this.device_type);
        dest.writeString(this.job);
        dest.writeString(this.device_id);
        // The two ints go between device_id and avatar; the reader calls readInt at the same two
        // positions, so moving either call only on this side would make later reads take the wrong
        // data.
        dest.writeInt(this.number_1);
        dest.writeInt(this.number_0);
        dest.writeString(this.avatar);
        dest.writeString(this.password);
        dest.writeString(this.version);
        dest.writeString(this.city_id);
        dest.writeString(this.signin);
        dest.writeString(this.login_time);
        dest.writeString(this.gender);
        dest.writeString(this.modify_time);
        dest.writeString(this.mobile);
    }

    /**
     * Needed because the Parcel constructor is private; all other code builds an instance here and
     * fills it through setters.
     */
    public JoinedUserInfo() {
    }

    /**
     * Reads values in the same order writeToParcel wrote them. A new field must go in at the same
     * position on both sides: if a string were added before number_1 only in the writer, readInt
     * here would consume that string's bytes and every later field would shift by one.
     */
    private JoinedUserInfo(Parcel in) {
        this.uid = in.readString();
        this.birthday = in.readString();
        this.umeng_token = in.readString();
        this.city_name = in.readString();
        this.register_time = in.readString();
        this.stime = in.readString();
        this.nickname = in.readString();
        this.user_type = in.readString();
        this.device_type = in.readString();
        this.job = in.readString();
        this.device_id = in.readString();
        this.number_1 = in.readInt();
        this.number_0 = in.readInt();
        this.avatar = in.readString();
        this.password = in.readString();
        this.version = in.readString();
        this.city_id = in.readString();
        this.signin = in.readString();
        this.login_time = in.readString();
        this.gender = in.readString();
        this.modify_time = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels the object, for
     * example from an Intent extra; createFromParcel delegates to the private constructor, and
     * newArray lets typed arrays of this class be unparceled.
     */
    public static final Creator<JoinedUserInfo> CREATOR = new Creator<JoinedUserInfo>() {
        @Override
        public JoinedUserInfo createFromParcel(Parcel source) {
            return new JoinedUserInfo(source);
        }

        @Override
        public JoinedUserInfo[] newArray(int size) {
            return new JoinedUserInfo[size];
        }
    };
}
