package com.bramevel.since.juka.framwork.config;

/**
 * 活动详情一些接口
 */

public class ExerciseUrl {

    //创建活动
    public static final String CREATE_EXERCISE = "game&a=gameCreate";
     //删除活动
    public static final String DELATE_EXERCISE = "game&a=gameDelate";


   /*
   * get 分享微信
   * Params
   * Uid
   * Token
   * Openid
   * Access_token
   * */
    public static final String SHARE_WECHAT = "game&a=gameShareWX";


    /*
    * get 其他用户的个人信息
    * */
    public static final String GET_OTHER_USERINFO = "user&a=userInfo";


    /*
    * get 活动详情
    * params
    * uid
    * token
    * game_id
    * */
    public static final String GET_EXERCISE_DETAILS = "game&a=gameDetail";


    /*
    * get 删除用户操作
    * */
    public static final String DELATE_USERINFO = "user&a=userDelate";


    /*
    * get 其他用户主页赞过的活动
    * */
    public static final String OTHER_USER_HOME_LIKE = "user&a=userHomeLike";


    /*
    * get 获取相册列表
    * params：
    * to_uid    其他用户id
    * */
    public static final String GET_ALBUM_PHOTO_LIST = "album&a=photoList";


    /*
    * get 活动支持点赞
    * */
    public static final String EXERCISE_SUPPORT = "game&a=gameDolike";
    /*
   * get 活动免注册报名
   * params：
   * game_id
   * user_name
   * user_mobile
   * user_sex
   * user_nickname
   * activity_ticket_id
   * */
    public static final String APPLY_EXERCISE_WITHOUT_PAY = "game&a=gameJoin";


    /*
    * get 活动注册带金额报名
    * params：
    * game_id
    * user_name
    * user_mobile
    * user_sex
    * user_nickname
    * activity_ticket_id
    * */
    public static final String APPLY_EXERCISE_WITH_PAY = "wallet&a=wxpayReqJoingame";
}
