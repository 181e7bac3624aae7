/*
 * Reports whether the WeChat client is installed and supports the API, both checked through the
 * given IWXAPI, and logs when either check fails.
 */
package com.bramevel.since.juka.utils;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeChatUtil {

    public static boolean isWXAppInstalledAndSupported(Context mContext,IWXAPI api) {

        boolean flag = api.isWXAppInstalled() && api.isWXAppSupportAPI();

        if(!flag){//未安装或不支持微信客户端时记录日志
            MyLogUtil.getInstance("WeChatUtilDebug").print("-------您还没有安装微信客户端，无法使用微信支付功能-------");
        }

        return flag;

    }
}
