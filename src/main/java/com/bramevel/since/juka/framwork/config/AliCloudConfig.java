/*
 * Constant settings for Alibaba Cloud OSS: the service endpoint, an access id and key pair, and
 * the test bucket name.
 */
package com.bramevel.since.juka.framwork.config;

public class AliCloudConfig {

    public static final String OSS_ENDPOINT = "oss-cn-beijing.aliyuncs.com";
    public static final String OSS_ACCESS_ID = "YOUR_OSS_ACCESS_ID";
    public static final String OSS_ACCESS_KEY = "YOUR_OSS_ACCESS_KEY";
    public static final String OSS_TEST_BUCKET = "juka";
}
