/*
 * Holds the user's profile as the server sends it, with every value kept as a string, gender and
 * birthday included. uid has no setter, so it is filled only by deserialization, while the other
 * fields can be changed in place. RegisterActivity, for example, writes the bound mobile into the
 * shared copy before saving it.
 */
package com.bramevel.since.juka.login.entity;

/**
 * 用户信息：登录返回的 data.account、活动参与者等（Gson按字段名映射）。gender "0" 女，"1" 男；birthday "yyyy-MM-dd"。
 */
public class UserInfo {

    /**
     * Read by RegisterActivity as the id sent with the bind request; it stays null unless
     * deserialization supplies it.
     */
    private String uid;
    private String mobile;
    private String nickname;
    private String avatar;
    private String birthday;
    /**
     * Kept as text, so compare it with "0" or "1" as strings, not as numbers.
     */
    private String gender;
    private String city_name;
    private String city_id;
    private String job;

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", city_name='" + city_name + '\'' +
                ", city_id='" + city_id + '\'' +
                ", job='" + job + '\'' +
                '}';
    }
}
