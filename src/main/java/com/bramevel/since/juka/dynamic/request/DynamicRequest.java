/*
 * Wraps each club-server call about news posts in a static helper that builds an HttpRequestNet,
 * fills in its form fields and sends it as a POST. Most helpers hand the reply to the caller's
 * Handler together with one of the integer codes declared below, so one Handler can serve several
 * calls and tell the replies apart by that code. getCommentsByPic is the exception: it gives the
 * reply straight to a danmu view and a shared nested SparseArray, keyed by position and index,
 * with no Handler involved. Each call builds a new HttpRequestNet, so no state is shared between
 * requests.
 */
package com.bramevel.since.juka.dynamic.request;

import android.os.Handler;
import android.util.SparseArray;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.view.damnu.DanmuEntity;
import com.bramevel.since.juka.view.damnu.DisPlayAvatorDanmuView;

import java.util.List;

public class DynamicRequest {
    //获取动态列表
    public static final int GET_DYNAMIC_LIST_ARG1 = 311;
    /**
     * The codes run from 311 to 320 and each value is different. A Handler that receives replies
     * to several of these requests tells them apart by value, so any new code must not reuse an
     * existing one.
     */
    public static final int RELEASE_DYNAMIC_ARG1 = 312;
    public static final int RELEASE_COMMENTS_ARG1 = 313;
    public static final int GET_COMMENTS_BYPIC_ARG1 = 314;
    public static final int HANDLER_IMAGES = 315;
    public static final int GET_MY_RELATED_EXERCISE_LIST_ARG1 = 316;
    public static final int SCROLL_RECYCLEVIEW = 317;
    public static final int DYNAMIC_RELEASE_SUPPORT_ARG1 = 318;//动态发布点赞
    public static final int DYNAMIC_RELEASE_SUPPORT_BACK_FRAGMENT = 319;
    public static final int SHARE_DYNAMIC = 320;
    /**
     * 获取动态列表
     */
    public static void getDynamicList(Handler handler, String uid, int page, int count, String verify) {
        String url = "http://203.0.113.10/club/index.php?m=news&a=newsList";
        HttpRequestNet net = new HttpRequestNet();
        net.put("uid", uid);
        net.put("page", page);
        net.put("count", count);
        net.put("verify", verify);
        // The list reply comes back on handler tagged GET_DYNAMIC_LIST_ARG1. page and count are
        // sent to the server exactly as the caller passes them.
        net.sendHttpPostRequest(url, handler, GET_DYNAMIC_LIST_ARG1);
    }

    /**
     * 获取图片批注列表
     */
    public static void getCommentsByPic(String news_id, String pic, String verify,DisPlayAvatorDanmuView disPlayAvatorDanmuView,SparseArray<SparseArray<List<DanmuEntity>>> allDanmuSparseArray,int position,int index) {
        String url = "http://203.0.113.10/club/index.php?m=news&a=newsPicComment";
        HttpRequestNet net = new HttpRequestNet();
        net.put("news_id", news_id);
        net.put("pic", pic);
        net.put("verify", verify);
        // No Handler is used here: getDanmusByUrl is given the view and the nested SparseArray,
        // and position and index pick the slot for this picture's comments.
        net.getDanmusByUrl(url, disPlayAvatorDanmuView, allDanmuSparseArray, position,index);
    }

    /**
     * 发布动态
     */
    public static void releaseDynamic(Handler handler, String uid, String desc, String pics, int game_id, int type, String city_id, String city_name, String verify) {
        String url = "http://203.0.113.10/club/index.php?m=news&a=newsCreate";
        HttpRequestNet net = new HttpRequestNet();
        net.put("uid", uid);
        net.put("desc", desc);
        net.put("pics", pics);
        net.put("game_id", game_id);
        net.put("type", type);
        net.put("city_id", city_id);
        net.put("city_name", city_name);
        net.put("verify", verify);
        // uid and verify are sent with every request that goes out from this class.
        net.sendHttpPostRequest(url, handler, RELEASE_DYNAMIC_ARG1);
    }

    /**
     * 发布评论
     */
    public static void releaseComment(Handler handler, String commentator, String news_id, String pic, String uid, int game_id, String content, String city_id, String city_name, String verify) {
        String url = "http://203.0.113.10/club/index.php?m=news&a=newsCommentCreate";
        HttpRequestNet net = new HttpRequestNet();
        net.put("commentator", commentator);
        net.put("news_id", news_id);
        net.put("pic", pic);
        net.put("uid", uid);
        net.put("game_id", game_id);
        net.put("content", content);
        net.put("city_id", city_id);
        net.put("city_name", city_name);
        net.put("verify", verify);
        net.sendHttpPostRequest(url, handler, RELEASE_COMMENTS_ARG1);
    }

    public static void dynamicReleaseSupport(Handler handler,String uid,String news_id, String verify,int position){
        String url = "http://203.0.113.10/club/index.php?m=news&a=newsDolike";
        HttpRequestNet net = new HttpRequestNet();
        net.put("uid",uid);
        net.put("news_id",news_id);
        net.put("verify",verify);
        // position is passed as an extra argument so the like reply can be matched to the item it
        // was sent for.
        net.sendHttpPostRequest(url,handler,DYNAMIC_RELEASE_SUPPORT_ARG1,position);
    }

    public static void getMyRelatedExerciseList(Handler handler, String uid, int page, int count, String verify){
        String url = "http://203.0.113.10/club/index.php?m=game&a=gameWithme";
        HttpRequestNet net = new HttpRequestNet();
        net.put("uid",uid);
        net.put("page",page);
        net.put("count", count);
        net.put("verify",verify);
        // This reply is tagged GET_MY_RELATED_EXERCISE_LIST_ARG1.
        net.sendHttpPostRequest(url, handler, GET_MY_RELATED_EXERCISE_LIST_ARG1);
    }
}
