/*
 * Holds the data of one event detail reply: the event, the users who have registered, the view
 * count and the like count. Getters return the parsed values as they are, with no defaults.
 */
package com.bramevel.since.juka.exercise.entity;

import com.bramevel.since.juka.home.entity.ExerciseEntity;
import com.bramevel.since.juka.login.entity.UserInfo;
import java.util.List;

/**
 * 活动详情接口 gameDetail 返回的 data：活动本身、已报名用户、浏览数和点赞数。
 */
public class ExerciseDetail {

    private ExerciseEntity detail;
    private List<UserInfo> users;
    /**
     * pv and like_count are kept as the Strings the reply gave; callers convert them if they need
     * numbers.
     */
    private String pv;
    private String like_count;

    public ExerciseEntity getDetail() {
        return detail;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public String getPv() {
        return pv;
    }

    public String getLike_count() {
        return like_count;
    }

    @Override
    public String toString() {
        // Prints all four values for logging; the nested event and user list use their own
        // toString.
        return "ExerciseDetail{" +
                "detail=" + detail +
                ", users=" + users +
                ", pv='" + pv + '\'' +
                ", like_count='" + like_count + '\'' +
                '}';
    }
}
