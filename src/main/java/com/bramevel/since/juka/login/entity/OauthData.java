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

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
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
