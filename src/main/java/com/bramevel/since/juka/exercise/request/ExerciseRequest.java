/*
 * Builds and sends the POST requests for activity features: details, likes, creation, user info,
 * home likes, album pages, sharing, joining with or without payment, deleting activities and
 * removing users. Each static method creates a fresh HttpRequestNet, adds its form fields with
 * put, and calls sendHttpPostRequest with the caller's Handler and one of the int codes at the
 * bottom of the class. Callers such as OtherAlbumFragment match that code against Message.arg1 to
 * route the reply. No state is kept between calls, and every request carries the caller's uid and
 * verify value.
 */
package com.bramevel.since.juka.exercise.request;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;

/**
 * 与运动服务器进行连接的类
 */

public class ExerciseRequest {

    //获取运动详情
    public static void getExerciseDetails(Handler handler, String uid, int game_id, String verify) {
        // The m and a query parameters in the URL choose the server module and action. The form
        // fields added below travel in the POST body.
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameDetail";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid", uid);
        httpRequestNet.put("game_id", game_id);
        httpRequestNet.put("verify", verify);
        // The last argument tags the reply, so a Handler that serves several requests can tell
        // which one answered.
        httpRequestNet.sendHttpPostRequest(url, handler, GET_EXERCISE_DETAILS);
    }

    //为运动点赞
    public static void exerciseSupport(Handler handler, String uid, int game_id, String verify) {
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameDolike";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid", uid);
        httpRequestNet.put("game_id", game_id);
        httpRequestNet.put("verify", verify);
        httpRequestNet.sendHttpPostRequest(url, handler, EXERCISE_SUPPORT);
    }

    //创建运动
    public static void createExercise(Handler handler, String uid, String creator_name, String creator_avatar,
                                      String title, String begin_time, String end_time, String coordinate_name,
                                      String limit_number, String fee_0, String fee_1, int type, String game_desc,
                                      String poster, String pics, String city_id, String city_name, String verify) {
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameCreate";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid", uid);
        httpRequestNet.put("creator_name", creator_name);
        // A null or empty avatar is replaced with the fixed placeholder no_avator, so this field
        // is never sent empty.
        if (TextUtils.isEmpty(creator_avatar)) {
            httpRequestNet.put("creator_avatar", "no_avator");
        } else {
            httpRequestNet.put("creator_avatar", creator_avatar);
        }
        httpRequestNet.put("title", title);
        httpRequestNet.put("begin_time", begin_time);
        httpRequestNet.put("end_time", end_time);
        httpRequestNet.put("coordinate_name", coordinate_name);
        httpRequestNet.put("limit_number", limit_number);
        httpRequestNet.put("fee_0", fee_0);
        httpRequestNet.put("fee_1", fee_1);
        // type is the only int field here; all other fields are passed through as strings, without
        // checks.
        httpRequestNet.put("type", type);
        httpRequestNet.put("game_desc", game_desc);
        httpRequestNet.put("poster", poster);
        httpRequestNet.put("pics", pics);
        httpRequestNet.put("city_id", city_id);
        httpRequestNet.put("city_name", city_name);
        httpRequestNet.put("verify", verify);

        // Logs the URL and every form field except verify under the createExercisedebug tag before
        // the request is sent.
        Log.d("createExercisedebug","----------url------------"+url);
        Log.d("createExercisedebug","----------uid------------"+uid);
        Log.d("createExercisedebug","----------creator_name------------"+creator_name);
        Log.d("createExercisedebug","----------creator_avatar------------"+creator_avatar);
        Log.d("createExercisedebug","----------title------------"+title);
        Log.d("createExercisedebug","----------begin_time------------"+begin_time);
        Log.d("createExercisedebug","----------end_time------------"+end_time);
        Log.d("createExercisedebug","----------coordinate_name------------"+coordinate_name);
        Log.d("createExercisedebug","----------limit_number------------"+limit_number);
        Log.d("createExercisedebug","----------fee_0------------"+fee_0);
        Log.d("createExercisedebug","----------fee_1------------"+fee_1);
        Log.d("createExercisedebug","----------type------------"+type);
        Log.d("createExercisedebug","----------game_desc------------"+game_desc);
        Log.d("createExercisedebug","----------poster------------"+poster);
        Log.d("createExercisedebug","----------pics------------"+pics);
        Log.d("createExercisedebug","----------city_id------------"+city_id);
        Log.d("createExercisedebug","----------city_name------------"+city_name);

        httpRequestNet.sendHttpPostRequest(url, handler, CREATE_EXERCISE);
    }

    //获取其他用户的个人信息
    public static void getOtherUserInfo(Handler handler,String uid,String verify){
        final String url = "http://203.0.113.10/club/index.php?m=user&a=userInfo";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("verify",verify);
        // Sends only uid and verify; the reply is tagged GET_OTHER_USERINFO_ARG1.
        httpRequestNet.sendHttpPostRequest(url,handler,GET_OTHER_USERINFO_ARG1);
    }

    //为其他用户的主页点赞
    public static void otherUserHomeLike(Handler handler,String uid,String target_uid,String verify){
        final String url = "http://203.0.113.10/club/index.php?m=user&a=userHomeLike";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        // Both the requesting uid and the target_uid of the liked home are sent.
        httpRequestNet.put("target_uid",target_uid);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,OTHER_HOME_LIKE_ARG1);
    }

    //获取其他用户的相册列表
    public static void getAlbumPhotoList(Handler handler,String uid,String target_uid,int page,int count,String verify){
        // OtherAlbumFragment passes the signed-in uid, the viewed user's uid as target_uid, its
        // current page starting at 1, and a count of 9.
        final String url = "http://203.0.113.10/club/index.php?m=album&a=photoList";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("target_uid",target_uid);
        // page and count pick the slice that is returned. A reply shorter than count is what the
        // fragment treats as the last page.
        httpRequestNet.put("page",page);
        httpRequestNet.put("count",count);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,GET_OTHER_USER_ALBUM_ARG1);
    }

    //分享至微信
    public static void shareWeChat(Handler handler,String uid,int game_id,int type,String verify){
        // Sends the game_id and an int type along with the caller's uid; the reply is tagged
        // SHARE_WECHAT.
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameShareWX";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("game_id",game_id);
        httpRequestNet.put("type",type);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,SHARE_WECHAT);
    }

    //申请参加免费活动
    public static void applyExerciseWithOutPay(Handler handler,String uid,int game_id,String contacts,int number_0,int number_1,String verify){
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameJoin";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("game_id",game_id);
        httpRequestNet.put("contacts",contacts);
        // number_0 and number_1 are forwarded as given, without range checks.
        httpRequestNet.put("number_0",number_0);
        httpRequestNet.put("number_1",number_1);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,APPLY_EXERCISE_WITHOUT_PAY);
    }

    //参加付费的运动
    public static void applyExerciseWithPay(Handler handler,String uid,int game_id,String contacts,int number_0,int number_1,String coupon_id,String verify){
        // The paid join goes to the wallet module rather than the game module used by the free
        // join. Otherwise the field set is the same, plus an optional coupon.
        final String url = "http://203.0.113.10/club/index.php?m=wallet&a=wxpayReqJoingame";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("game_id",game_id);
        httpRequestNet.put("contacts",contacts);
        httpRequestNet.put("number_0",number_0);
        httpRequestNet.put("number_1",number_1);
        // coupon_id is added only when it is non-empty; otherwise the field is left out entirely
        // instead of being sent blank.
        if(!TextUtils.isEmpty(coupon_id)){
            httpRequestNet.put("coupon_id",coupon_id);
        }
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,APPLY_EXERCISE_WITH_PAY);
    }

    //删除活动
    public static void delateExercise(Handler handler, String uid, int game_id, String reason,String verify){
        // Sends the caller's uid, game_id and a free-text reason; the reply is tagged
        // DELATE_EXERCISE.
        final String url = "http://203.0.113.10/club/index.php?m=game&a=gameDelate";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("game_id",game_id);
        httpRequestNet.put("reason",reason);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,DELATE_EXERCISE);
    }

    //踢出用户
    public static void delateUserInfo(Handler handler,String uid,String target_uid,String reason,String verify){
        // Takes target_uid in place of game_id; the reason is forwarded unchanged.
        final String url = "http://203.0.113.10/club/index.php?m=user&a=userDelate";
        HttpRequestNet httpRequestNet = new HttpRequestNet();
        httpRequestNet.put("uid",uid);
        httpRequestNet.put("target_uid",target_uid);
        httpRequestNet.put("reason",reason);
        httpRequestNet.put("verify",verify);
        httpRequestNet.sendHttpPostRequest(url,handler,DELATE_USERINFO);
    }

    /**
     * Reply codes given to sendHttpPostRequest and read back from Message.arg1. Each request
     * method uses its own value, so these must stay distinct for requests that share one Handler.
     */
    public static final int GET_EXERCISE_DETAILS = 11;//获取运动详情
    public static final int VIEWPAGER_CHANGE_ITEM = 12;//运动的ViewPager发生改变时
    public static final int EXERCISE_SUPPORT = 13;//为运动点赞
    public static final int CREATE_EXERCISE = 14;//创建运动
    public static final int UPLOAD_COVER_IMG = 15;//封面图片的处理
    public static final int UPLOAD_ACTIVITY_IMG = 16;//上传活动图片
    public static final int GET_OTHER_USERINFO_ARG1 = 17;//获取其他用户个人信息
    public static final int OTHER_HOME_LIKE_ARG1 = 18;//为其他用户点赞
    /**
     * Matched in OtherAlbumFragment.handleReturnMessage against msg.arg1 to pick out album
     * replies.
     */
    public static final int GET_OTHER_USER_ALBUM_ARG1 = 19;//获取其他用户相册
    public static final int SHARE_WECHAT = 20;//分享至微信
    public static final int APPLY_EXERCISE_WITHOUT_PAY = 21;//申请参加免费活动
    public static final int APPLY_EXERCISE_WITH_PAY = 22;//申请参加付费活动
    public static final int DELATE_EXERCISE = 23;//删除活动
    public static final int DELATE_USERINFO = 24;//踢出用户

    public static final int HANDLER_IMAGES = 25;
}
