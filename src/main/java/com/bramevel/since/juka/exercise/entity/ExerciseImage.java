/*
 * Parcelable record for one cell of the exercise image picker: a flag for whether it is the
 * add-image button, an upload state, a local file path and a remote URL. writeToParcel and the
 * private Parcel constructor must keep the same field order, two ints then two strings, or fields
 * read back shifted.
 */
package com.bramevel.since.juka.exercise.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExerciseImage implements Parcelable {

    /**
     * The four upload states run from 1 to 4; state is a plain int and setState does not check it
     * against them.
     */
    public final static int IMG_STATE_UNUPLOAD=1;//图片未上传
    public final static int IMG_STATE_UPLOAD_SUCCESS=2;//图片上传成功
    public final static int IMG_STATE_UPLOAD_FAIL=3;//图片上传失败
    public final static int IMG_STATE_UPLOADING=4;//图片上传中


    public ExerciseImage(){

    }

    public ExerciseImage(int isAddImgButton,int state,String path,String url){
        this.isAddImgButton=isAddImgButton;
        this.state=state;
        this.path=path;
        this.url=url;

    }

    /**
     * ExerciseImgAdapter treats 0 as a real picked image and any other value as the add button.
     */
    private int isAddImgButton;//是否是添加图片的button
    private int state;//图片上传状态

    public int getIsAddImgButton() {
        return isAddImgButton;
    }

    public void setIsAddImgButton(int isAddImgButton) {
        this.isAddImgButton = isAddImgButton;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String path;//本地地址路径

    private String url;//网络地址路径

    /**
     * Printed by ExerciseImgAdapter's debug log on every bind.
     */
    @Override
    public String toString() {
        return "ExerciseImage{" +
                "isAddImgButton=" + isAddImgButton +
                ", state=" + state +
                ", path='" + path + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isAddImgButton);
        out.writeInt(state);
        out.writeString(path);
        out.writeString(url);
    }

    /**
     * Android finds this CREATOR field by name when unparcelling, so it must stay public static
     * final.
     */
    public static final Parcelable.Creator<ExerciseImage> CREATOR = new Parcelable.Creator<ExerciseImage>() {
        public ExerciseImage createFromParcel(Parcel in) {
            return new ExerciseImage(in);
        }

        public ExerciseImage[] newArray(int size) {
            return new ExerciseImage[size];
        }
    };

    private ExerciseImage(Parcel in) {
        isAddImgButton = in.readInt();
        state = in.readInt();
        path = in.readString();
        url = in.readString();
    }
}
