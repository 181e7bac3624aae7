package com.bramevel.since.juka.framwork.config;

/**
 * 登录Fragment请求的接口
 */

public class LoginUrl {
    //验证码接口  POST
    public static final String CHECK_VERIFY_URL = "user&a=userCheckcode";

/*参数：
    Mobile
    Code
    注册接口*/
    public static final String REGISTER_URL = "user&a=userRegister";


    /*
        Mobile：手机号
        Password
        */
    public static final String CHANGE_PSWD_URL = "user&a=userResetPassword";
    /*
    UserName：用户名字符串
    Mobile：手机号
    Password：密码，请转MD5传输*/
    public static final String LOGIN_URL = "user&a=userLogin";

    /*
* openid
* access_token
* user_name
* user_head
* user_mobile
* oauth_type*/
    public static final String THIRD_LOGIN = "user&a=oauthLogin";

    /*
    * OldMobile
    * NewMobile
    *
    * */
    public static final String BIND_PHONE = "user&a=oauthUserModifyMobile";
}
