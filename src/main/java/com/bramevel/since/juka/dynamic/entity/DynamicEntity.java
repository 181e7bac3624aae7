/*
 * One news item as parsed from a reply, read through getters by the screens that show it. Apart
 * from like_count and liked, no field has a setter or constructor, so those values can only be
 * filled from outside by reflection. The two mutable fields let a caller change the like state of
 * an item already on screen without parsing it again.
 */
package com.bramevel.since.juka.dynamic.entity;

import com.bramevel.since.juka.view.damnu.DanmuEntity;
import java.util.List;

/**
 * 动态（newsList 的 data.news 中的一项）。pics 为逗号分隔的图片地址，comments 为第一张图片的批注。
 */
public class DynamicEntity {

    private String news_id;
    private String uid;
    private String nickname;
    private String avatar;
    private String birthday;
    private String gender;
    private String title;
    private String news_desc;
    private String pics;
    /**
     * game_id is an int while news_id and uid are Strings, so callers compare them differently.
     */
    private int game_id;
    /**
     * Both like fields are plain values with no link between them; a caller that flips liked must
     * change like_count itself.
     */
    private int like_count;
    private boolean liked;
    /**
     * Returned as stored, so it is null when the reply had no comments, and callers get the list
     * itself rather than a copy.
     */
    private List<DanmuEntity> comments;

    public String getNews_id() {
        return news_id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getTitle() {
        return title;
    }

    public String getNews_desc() {
        return news_desc;
    }

    public String getPics() {
        return pics;
    }

    public int getGame_id() {
        return game_id;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public List<DanmuEntity> getComments() {
        return comments;
    }

    @Override
    public String toString() {
        // Prints every field for logging, including the comment list through its own toString;
        // null fields print as null.
        return "DynamicEntity{" +
                "news_id='" + news_id + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender='" + gender + '\'' +
                ", title='" + title + '\'' +
                ", news_desc='" + news_desc + '\'' +
                ", pics='" + pics + '\'' +
                ", game_id=" + game_id +
                ", like_count=" + like_count +
                ", liked=" + liked +
                ", comments=" + comments +
                '}';
    }
}
