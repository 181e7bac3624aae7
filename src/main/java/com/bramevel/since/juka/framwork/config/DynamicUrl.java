package com.bramevel.since.juka.framwork.config;

/**
 * 动态请求的一些接口
 */

public class DynamicUrl {

    //获取动态列表
    public static final String GET_DYNAMIC_LIST = "news&a=newsList";

    //发布动态
    public static final String RELEASE_DYNAMIC = "news&a=newsCreate";

    /*
    * get   新闻点赞
    * */
    public static final String DYNAMIC_RELEASE_SUPPORT = "news&a=newsDolike";


    /*
    * get 图片评论列表
    * params：
    * NewsId    新闻ID
    * PicId     图片ID
    * */
    public static final String GET_COMMENTS_BYPIC = "news&a=newsPicComment";


    /*
    * get 用户相关活动列表
    * Params:
    * Operate
    * */
    public static final String GET_MY_RELATED_EXERCISE_LIST = "game&a=gameWithme";


    /*
    * post 新闻评论
    * */
    public static final String RELEASE_COMMENTS = "news&a=newsCommentCreate";
}
