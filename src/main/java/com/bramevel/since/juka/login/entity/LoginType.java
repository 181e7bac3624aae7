/*
 * Holds the login-state codes (-1 none or failed, 1 custom, 2 third-party) and the WeChat
 * third-party flag string.
 */
package com.bramevel.since.juka.login.entity;

public class LoginType {
	//无需登录或登陆失败
	public static final int UN_LOGIN = -1;
	//自定义登录
	public static final int CUSTOM_LOGIN = 1;
	//第三方登陆
	public static final int THIRD_LOGIN = 2;
	//第三方登陆微信标志
	public static final String THIRD_LOGIN_FLAG_BY_WECHAT = "Wechat";
}
