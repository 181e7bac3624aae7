/*
 * Builds and sends the account POST requests to one fixed server. Each static method fills a fresh
 * HttpRequestNet with form fields, then sends it with the caller's Handler and one of this class's
 * request codes, so one Handler can receive several kinds of reply and tell them apart. No state
 * is shared between calls. changePswd is the only method sent without a code.
 */
package com.bramevel.since.juka.login.request;

import android.os.Handler;

import com.bramevel.since.juka.framwork.http.HttpRequestNet;
import com.bramevel.since.juka.utils.MyLogUtil;

public class LoginRequest {
	/**
	 * Request codes 211 to 217, passed with each send; they must stay distinct from each other for
	 * replies to be told apart.
	 */
	public static final int CHECK_VERIFY_ARG1 = 211;
	public static final int UPLOAD_IMG_ARG1 = 212;
	public static final int REGISTER_DETAILS_ARG1 = 213;
	public static final int LOGIN = 214;
	public static final int GET_LOCATION = 215;
	public static final int THIRD_LOGIN = 216;
	public static final int BIND_PHONE_ARG1 = 217;
	/**
	 * Posts mobile, password and umeng_token to the userLogin action, tagged LOGIN; the URL,
	 * mobile and token are logged, the password is not.
	 */
	public static void login(Handler mHandler, String mobile, String password,String umeng_token){
		String url = "http://203.0.113.10/club/index.php?m=user&a=userLogin";
		HttpRequestNet hRequestNet = new HttpRequestNet();
		hRequestNet.put("mobile", mobile);
		hRequestNet.put("password", password);
		hRequestNet.put("umeng_token", umeng_token);
		
		MyLogUtil.getInstance("logindebug").print("--------url--------"+url);
		MyLogUtil.getInstance("logindebug").print("--------mobile--------"+mobile);
		MyLogUtil.getInstance("logindebug").print("--------umeng_token--------"+umeng_token);
		
		hRequestNet.sendHttpPostRequest(url, mHandler, LOGIN);
	}
	
	/**
	 * Posts mobile, code, appkey and zone for checking on the server, tagged CHECK_VERIFY_ARG1;
	 * all four values are written to the checkdebug log.
	 */
	public static void checkVerify(Handler mHandler,String mobile,String code,String appkey,String zone){
		String url = "http://203.0.113.10/club/index.php?m=user&a=userCheckcode";
		HttpRequestNet hRequestNet = new HttpRequestNet();
		hRequestNet.put("mobile", mobile);
		hRequestNet.put("code", code);
		hRequestNet.put("appkey", appkey);
		hRequestNet.put("zone", zone);
	
		MyLogUtil.getInstance("checkdebug").print("=========url============"+url);
		MyLogUtil.getInstance("checkdebug").print("=========mobile========="+mobile);
		MyLogUtil.getInstance("checkdebug").print("=========code========="+code);
		MyLogUtil.getInstance("checkdebug").print("========appkey========"+appkey);
		MyLogUtil.getInstance("checkdebug").print("=========zone========"+zone);
		hRequestNet.sendHttpPostRequest(url, mHandler, CHECK_VERIFY_ARG1);
	}
	
	/**
	 * Several parameters go out under different server keys: userSex as gender, headimg as avatar,
	 * date as birthday, city as city_name, cityId as city_id.
	 */
	public static void register(Handler mHandler,String mobile,String nickname,int userSex,String headimg,String password,String date,String city,String cityId,String job){
		String url = "http://203.0.113.10/club/index.php?m=user&a=userRegister";
		HttpRequestNet hRequestNet = new HttpRequestNet();
		hRequestNet.put("mobile", mobile);
		hRequestNet.put("nickname", nickname);
		hRequestNet.put("gender", userSex);
		hRequestNet.put("avatar", headimg);
		hRequestNet.put("password", password);
		hRequestNet.put("birthday", date);
		hRequestNet.put("city_name", city);
		hRequestNet.put("city_id", cityId);
		hRequestNet.put("job", job);
		hRequestNet.sendHttpPostRequest(url, mHandler, REGISTER_DETAILS_ARG1);
	}
	
	public static void changePswd(Handler mHandler,String mobile,String password){
		String url = "http://203.0.113.10/club/index.php?m=user&a=userResetPassword";
		HttpRequestNet hnrNet = new HttpRequestNet();
		hnrNet.put("mobile", mobile);
		hnrNet.put("password", password);
		// Sent with the overload that takes no request code, unlike every other method here.
		hnrNet.sendHttpPostRequest(url, mHandler);
	}
	
	public static void thirdLogin(Handler mHandler, String oauth_data,
			String type) {
		String url = "http://203.0.113.10/club/index.php?m=user&a=oauthLogin";
		HttpRequestNet hRequestNet = new HttpRequestNet();
		hRequestNet.put("oauth_data", oauth_data);
		hRequestNet.put("type", type);
		
		MyLogUtil.getInstance("logindebug").print("--------url--------"+url);
		MyLogUtil.getInstance("logindebug").print("--------oauth_data--------"+oauth_data);
		MyLogUtil.getInstance("logindebug").print("--------type--------"+type);
		
		// This is the request code THIRD_LOGIN (216) of this class, not LoginType.THIRD_LOGIN (2);
		// the two constants share a name only.
		hRequestNet.sendHttpPostRequest(url, mHandler, LoginRequest.THIRD_LOGIN);
		
	}
	public static void bindPhone(Handler mHandler,String uid, String mobile,String verfy){
		String url = "http://203.0.113.10/club/index.php?m=user&a=oauthUserModifyMobile";
		HttpRequestNet hRequestNet = new HttpRequestNet();
		hRequestNet.put("uid", uid);
		hRequestNet.put("mobile", mobile);
		// The code goes out under the key verfy, spelled exactly as written here.
		hRequestNet.put("verfy", verfy);
		hRequestNet.sendHttpPostRequest(url, mHandler, BIND_PHONE_ARG1);
	}
	
}
