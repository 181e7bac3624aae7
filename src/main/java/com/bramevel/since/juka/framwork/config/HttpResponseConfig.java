/*
 * Integer codes for request outcomes: success 200, connection error 400, network error 401, server
 * error 500.
 */
package com.bramevel.since.juka.framwork.config;

public class HttpResponseConfig {
    public static final int CONNET_SUCCESS = 200;
    public static final int CONNET_ERROR = 400;
    public static final int NETWORK_ERROR = 401;
    public static final int SERVER_ERROR = 500;
}
