/*
 * Builds and sends the app's user-area POST requests. Each static method fills a fresh
 * HttpRequestNet with form fields, then passes it the endpoint, the caller's Handler and one of
 * the int codes declared here. The code comes back on the reply Message's arg1, so a screen that
 * fires several requests can tell the replies apart, as AlbumWithDeleteActivity does by switching
 * on DELETE_PHOTO. No state is kept between calls, and the caller reads success or failure from
 * the Message what value. Two methods also pass an extra int position along with the code.
 */
package com.bramevel.since.juka.my.request;

import android.os.Handler;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.utils.MyLogUtil;

public class MyRequest {
	/**
	 * The codes 111 to 124 are all distinct so that many requests can share one Handler. A new
	 * request needs a code not already used here, or its reply would be handled as another
	 * request's.
	 */
	public static final int CHANGE_AVATOR_ARG1 = 111;
	public static final int CHANGE_USERINFO_ARG1 = 112;
	public static final int UPLOAD_IMG_ARG1 = 113;
	public static final int UPLOAD_PHOTO_URL_ARG1 = 114;
	public static final int GET_MY_JOINED_EXERICSE_LIST_ARG1 = 115;
	public static final int GET_MY_CREATED_EXERICSE_LIST_ARG1 = 116;
	/**
	 * From here on the names drop the _ARG1 suffix, but the constants are used the same way, as
	 * the arg1 tag given to sendHttpPostRequest.
	 */
	public static final int CHECK_TICKET = 117;
	public static final int GET_MY_TICKET = 118;
	public static final int GET_MY_WALLET = 119;
	public static final int APPLY_WITHDRAW = 120;
	public static final int GET_ACCOUNT_LIST = 121;
	public static final int GET_COUPON_LIST = 122;
	public static final int DELETE_PHOTO = 123;
	public static final int DELETE_EXERCISE = 124;
	
	/**
	 * 修改头像
	 * @param handler
	 * @param uid
	 * @param avatar
	 * @param verify
	 */
	public static void changAvator(Handler handler, String uid, String avatar, String verify) {
		// The module and action are picked by the m and a query parameters of the URL. The fields
		// added with put make up the rest of the request.
		String url = "http://203.0.113.1/club/index.php?m=user&a=userModifyAvatar";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("avatar", avatar);
		httpRequestNet.put("verify", verify);
		// Only the url, uid and avatar are logged, under the "changeavatordebug" tag, and this
		// happens before the request is sent. The verify value is not logged.
		MyLogUtil.getInstance("changeavatordebug").print("--------url--------" + url);
		MyLogUtil.getInstance("changeavatordebug").print("--------uid--------" + uid);
		MyLogUtil.getInstance("changeavatordebug").print("--------avatar--------" + avatar);
		httpRequestNet.sendHttpPostRequest(url, handler, CHANGE_AVATOR_ARG1);
	}
	
	/**
	 * 修改个人信息
	 */
	public static void changUserInfo(Handler handler, String uid, String nickName, int gender, String birthday, String city_name, String job, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=user&a=userModifyInfos";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("nickname", nickName);
		// gender is put as an int, while the other profile fields go in as Strings.
		httpRequestNet.put("gender", gender);
		httpRequestNet.put("birthday", birthday);
		httpRequestNet.put("city_name", city_name);
		httpRequestNet.put("job", job);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, CHANGE_USERINFO_ARG1);
	}
	
	/**
	 * 上传图片后，返回照片地址给服务器
	 * @param handler
	 * @param uid
	 * @param pics
	 * @param city_id
	 * @param verify
	 * @param postion
	 */
	public static void uploadPhotoUrl(Handler handler, String uid, String pics, String city_id, String verify, int postion) {
		String url = "http://203.0.113.1/club/index.php?m=album&a=photoUpload";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("pics", pics);
		httpRequestNet.put("city_id", city_id);
		httpRequestNet.put("verify", verify);
		// postion goes to the four-argument sendHttpPostRequest next to the code, not to put, so
		// it travels with the request rather than as a named field.
		httpRequestNet.sendHttpPostRequest(url, handler, UPLOAD_PHOTO_URL_ARG1, postion);
	}
	
	/**
	 * 获取我参加的报团活动
	 * @param handler
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param verify
	 */
	public static void getMyJoinedExerciseList(Handler handler, String uid, int page, int pagesize, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=game&a=gameWithmeJoin";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("page", page);
		// The server's page-size field is "count". Both page and pagesize are sent as given, with
		// no check for zero or negative values.
		httpRequestNet.put("count", pagesize);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_MY_JOINED_EXERICSE_LIST_ARG1);
	}
	
	/**
	 * 获取我创建的报团
	 * @param handler
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param verify
	 */
	public static void getMyCreatedExerciseList(Handler handler, String uid, int page, int pagesize, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=game&a=gameWithmeCreate";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("page", page);
		httpRequestNet.put("count", pagesize);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_MY_CREATED_EXERICSE_LIST_ARG1);
	}
	
	/**
	 * 校验入场券
	 * @param handler
	 * @param uid
	 * @param gameId
	 * @param verify
	 */
	public static void checkTicket(Handler handler, String uid, String gameId, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=game&a=gameConfirmTicket";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("game_id", gameId);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, CHECK_TICKET);
	}
	
	/**
	 * 获取个人入场券
	 * @param handler
	 * @param uid
	 * @param verify
	 */
	public static void getMyTicket(Handler handler, String uid, int game_id, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=game&a=gameMyTicket";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		// Here game_id is an int, while checkTicket sends it as a String. Both end up in the same
		// "game_id" field.
		httpRequestNet.put("game_id", game_id);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_MY_TICKET);
	}
	
	/**
	 * 获取我的钱包详情（个人）
	 * @param handler
	 * @param uid
	 * @param verify
	 */
	public static void getMyWallet(Handler handler, String uid, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=wallet&a=myWallet";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_MY_WALLET);
	}
	
	/**
	 * 提现申请
	 * @param handler
	 * @param uid
	 * @param account
	 * @param name
	 * @param verify
	 */
	public static void applyWithDraw(Handler handler, String uid, int money, String account, String name, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=wallet&a=moneyOutReq";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		// money is an int, so this call can only ask for whole amounts.
		httpRequestNet.put("money", money);
		httpRequestNet.put("alipay_account", account);
		httpRequestNet.put("alipay_name", name);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, APPLY_WITHDRAW);
	}
	
	/**
	 * 获取进出账列表
	 * @param handler
	 * @param uid
	 * @param verify
	 */
	public static void getAccountList(Handler handler,String uid, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=wallet&a=myWalletHistory";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_ACCOUNT_LIST);
	}
	
	/**
	 * 获取优惠券列表
	 * @param handler
	 * @param uid
	 * @param verify
	 */
	public static void getCouPonList(Handler handler, String uid, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=user&a=userCouponList";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, GET_COUPON_LIST);
	}
	
	/**
	 * 删除我相册图片
	 * @param handler
	 * @param uid
	 * @param album_id
	 * @param verify
	 */
	public static void deleteMyAlbumPhoto(Handler handler, String uid, String album_id, String verify) {
		String url = "http://203.0.113.1/club/index.php?m=album&a=photoDelete";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		// album_id carries the photo id; AlbumWithDeleteActivity passes NetPhoto.getPic_id() here.
		httpRequestNet.put("album_id", album_id);
		httpRequestNet.put("verify", verify);
		httpRequestNet.sendHttpPostRequest(url, handler, DELETE_PHOTO);
	}
	
	/**
	 * 删除我的报团活动
	 * @param handler
	 * @param uid
	 * @param gameId
	 * @param verify
	 * @param position
	 */
	public static void deleteEcercise(Handler handler, String uid, int gameId, String verify, int position) {
		String url = "http://203.0.113.1/club/index.php?m=game&a=gameDelete";
		HttpRequestNet httpRequestNet = new HttpRequestNet();
		httpRequestNet.put("uid", uid);
		httpRequestNet.put("game_id", gameId);
		httpRequestNet.put("verify", verify);
		// position is handed to sendHttpPostRequest with DELETE_EXERCISE, the same way
		// uploadPhotoUrl passes postion, instead of being put as a field.
		httpRequestNet.sendHttpPostRequest(url, handler, DELETE_EXERCISE, position);
	}
	
}
