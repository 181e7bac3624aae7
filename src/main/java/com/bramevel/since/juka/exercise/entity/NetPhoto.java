/*
 * Parcelable record for one photo in a user's album. It holds ids for the photo, its owner, its
 * post and the original post, plus the picture data, time, source, city and an int status. Every
 * field is a String except status, the only int. writeToParcel writes nine values in a fixed order
 * and the private Parcel constructor reads them back in that same order, so a field added to one
 * must go into the other at the same place.
 */
package com.bramevel.since.juka.exercise.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NetPhoto implements Parcelable {

    /**
     * Seven codes from -11 down to -17, each one less than the one before, labelling kinds of
     * photo entry.
     */
    public final static int ADD_PHOTO=-11;//添加照片
    public final static int UN_UPLOAD_PHOTO=-12;//未上传服务器图片
    public final static int UPLOADING_PHOTO=-13;//上传中图片
    public final static int UPLOADING_ADDRESS_PHOTO=-14;//上传中图片  地点
    public final static int UPLOAD_SUCCESS_PHOTO=-15;//上传成功的图片
    public final static int UPLOAD_FAILED_PHOTO=-16;//上传失败的图片
    public final static int UPLOAD_ADDRESS_FAILED_PHOTO=-17;//上传失败图片 地点


    private String pic_id;//照片id
    private String uid;
    /**
     * OtherUserAlbumAdapter passes this value to PhotoUrlUtil.getThumbnailUrl to build each cell's
     * image URL.
     */
    private String pics;//图片数据
    private String ctime;//拍摄时间不一定
    private String comefrom;//分享者用户使用品牌
    private String post_id;//分享帖子编号
    private String org_post_id;//照片原始分享编号
    /**
     * No setter checks status against the constants above; any int is stored as given.
     */
    private int status;
    private String city_id;//城市编号


    public String getPic_id() {
        return pic_id;
    }

    public void setPic_id(String pic_id) {
        this.pic_id = pic_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getComefrom() {
        return comefrom;
    }

    public void setComefrom(String comefrom) {
        this.comefrom = comefrom;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getOrg_post_id() {
        return org_post_id;
    }

    public void setOrg_post_id(String org_post_id) {
        this.org_post_id = org_post_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    @Override
    public String toString() {
        return "NetPhoto{" +
                "pic_id='" + pic_id + '\'' +
                ", uid='" + uid + '\'' +
                ", pics='" + pics + '\'' +
                ", ctime='" + ctime + '\'' +
                ", comefrom='" + comefrom + '\'' +
                ", post_id='" + post_id + '\'' +
                ", org_post_id='" + org_post_id + '\'' +
                ", status=" + status +
                ", city_id='" + city_id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(pic_id);
        out.writeString(uid);
        out.writeString(pics);
        out.writeString(ctime);
        out.writeString(comefrom);
        out.writeString(post_id);
        out.writeString(org_post_id);
        // status is written between strings as the eighth value, so the reader must call readInt
        // at exactly that point.
        out.writeInt(status);
        out.writeString(city_id);
    }

    public static final Parcelable.Creator<NetPhoto> CREATOR = new Parcelable.Creator<NetPhoto>() {
        public NetPhoto createFromParcel(Parcel in) {
            return new NetPhoto(in);
        }

        public NetPhoto[] newArray(int size) {
            return new NetPhoto[size];
        }
    };

    /**
     * Leaves every String field null and status 0, to be filled through the setters.
     */
    public NetPhoto(){

    }

    /**
     * Reads the nine values in the order writeToParcel wrote them, readInt only for status.
     */
    private NetPhoto(Parcel in) {
        pic_id = in.readString();
        uid = in.readString();
        pics = in.readString();
        ctime = in.readString();
        comefrom = in.readString();
        post_id = in.readString();
        org_post_id = in.readString();
        status = in.readInt();
        city_id = in.readString();
    }
}
