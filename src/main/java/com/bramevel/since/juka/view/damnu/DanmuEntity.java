/*
 * Holds one picture comment shown as a danmu bubble: the comment, news and picture ids, the
 * commenter's avatar, name, uid and city, a game id and the text. Values are filled only through
 * the setters and read back only through getAvatar and getContent. The object moves between
 * components as a Parcelable: writeToParcel flattens it and CREATOR rebuilds it through the
 * private Parcel constructor.
 */
package com.bramevel.since.juka.view.damnu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片批注（弹幕）：newsPicComment 的 data.list 中的一项，也作为 Intent extra 传回动态列表。
 */
public class DanmuEntity implements Parcelable {

    /**
     * Every field stays null (game_id stays 0) until its setter runs; writeString and readString
     * carry a null through unchanged, so a parcel round trip keeps unset fields unset.
     */
    private String comment_id;
    private String news_id;
    private String pic;
    private String avatar;
    private String commentator;
    private String uid;
    /**
     * The only non-String field; it is written with writeInt between uid and content, so moving it
     * in one method and not in the other shifts every later value read.
     */
    private int game_id;
    private String content;
    private String city_id;
    private String city_name;

    /**
     * Leaves every field unset, for code that fills the entity through the setters.
     */
    public DanmuEntity() {
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentator(String commentator) {
        this.commentator = commentator;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    @Override
    public String toString() {
        // For logging; unset fields print as null.
        return "DanmuEntity{" +
                "comment_id='" + comment_id + '\'' +
                ", news_id='" + news_id + '\'' +
                ", pic='" + pic + '\'' +
                ", avatar='" + avatar + '\'' +
                ", commentator='" + commentator + '\'' +
                ", uid='" + uid + '\'' +
                ", game_id=" + game_id +
                ", content='" + content + '\'' +
                ", city_id='" + city_id + '\'' +
                ", city_name='" + city_name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.comment_id);
        out.writeString(this.news_id);
        out.writeString(this.pic);
        out.writeString(this.avatar);
        out.writeString(this.commentator);
        out.writeString(this.uid);
        out.writeInt(this.game_id);
        out.writeString(this.content);
        out.writeString(this.city_id);
        out.writeString(this.city_name);
    }

    /**
     * Parcel looks up this static field by the name CREATOR to rebuild the object; newArray lets
     * typed arrays of entities be unparcelled as well.
     */
    public static final Parcelable.Creator<DanmuEntity> CREATOR = new Parcelable.Creator<DanmuEntity>() {
        public DanmuEntity createFromParcel(Parcel in) {
            return new DanmuEntity(in);
        }

        public DanmuEntity[] newArray(int size) {
            return new DanmuEntity[size];
        }
    };

    /**
     * Private, so rebuilding from a parcel goes only through CREATOR; each read takes the next
     * value in the parcel, so one read too many or too few makes every later field wrong.
     */
    private DanmuEntity(Parcel in) {
        this.comment_id = in.readString();
        this.news_id = in.readString();
        this.pic = in.readString();
        this.avatar = in.readString();
        this.commentator = in.readString();
        this.uid = in.readString();
        this.game_id = in.readInt();
        this.content = in.readString();
        this.city_id = in.readString();
        this.city_name = in.readString();
    }
}
