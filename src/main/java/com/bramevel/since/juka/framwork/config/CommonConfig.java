/*
 * Static string constants: an SMS app key and secret, the device type label "Android", and a fixed
 * token value.
 */
package com.bramevel.since.juka.framwork.config;

public class CommonConfig
{
    public static final String SMSMESSAGE_APPKEY = "YOUR_SMS_APP_KEY";
    public static final String SMSMESSAGE_APPSECRET = "YOUR_SMS_APP_SECRET";
    public static final String DEVICE_TYPE = "Android";
    public static final String UMEN_TOKEN = "1111";
}
