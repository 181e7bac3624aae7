package com.bramevel.since.juka.framwork.config;

/**
 * 我的一些接口
 */

public class MyUrl {

    //获取我的钱包接口
    public static final String GET_MY_WALLET = "wallet&a=myWallet";
     //记录明细
    public static final String GET_ACCOUNT_LIST = "wallet&a=myWalletHistory";
    //申请提现
    public static final String APPLY_WITHDRAW = "wallet&a=moneyOutReq";
     //修改头像
    public static final String CHANGE_AVATOR = "user&a=userModifyAvatar";

   /*
    * post 上传影集
    * */
    public static final String UPLOAD_PHOTO_URL = "album&a=photoUpload";


    /*
     * post 修改用户信息
     * */
    public static final String CHANGE_USERINFO = "user&a=userModifyInfos";


    /*
    * get 我创建的活动
    * */
    public static final String GET_MY_CREATED_EXERCISE_LIST = "game&a=gameWithmeCreate";
    /*
     * get 我参与的活动列表
     * params：
     * state
     * */
    public static final String GET_MY_JOINED_EXERCISE_LIST = "game&a=gameWithmeJoin";


    /*
    * get 获取优惠券列表
    * */
    public static final String GET_COUPON_LIST = "user&a=userCouponList";


    /*
    * get 获取我的赠票列表
    * */
    public static final String GET_MY_TICKET = "game&a=gameMyTicket";


    /*
    * post 检票
    * */
    public static final String CHECK_TICKET = "game&a=gameConfirmTicket";


    /*
    * get 删除相册照片
    * params：
    * photo_id
    * */
    public static final String DELETE_PHOTO = "album&a=photoDelete";


    //删除活动
    public static final String DELETE_EXERCISE = "game&a=gameDelete";
}
