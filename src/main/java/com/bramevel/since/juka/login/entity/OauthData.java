/*
 * Carries a third-party login's access token and open id; it has no getters, so the values leave
 * only through JSON serialization or toString.
 */
package com.bramevel.since.juka.login.entity;

/**
 * 微信登录得到的授权信息，Gson序列化后作为 oauth_data 发给服务器：{"access_token":...,"openid":...}。
 */
public class OauthData {

    private String access_token;
    private String openid;

    public OauthData(String access_token, String openid) {
        this.access_token = access_token;
        this.openid = openid;
    }

    @Override
    public String toString() {
        return "OauthData{" +
                "access_token='" + access_token + '\'' +
                ", openid='" + openid + '\'' +
                '}';
    }
}
