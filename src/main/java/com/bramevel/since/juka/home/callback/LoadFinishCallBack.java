/*
 * Single-method hook that tells its implementer a load has completed.
 */
package com.bramevel.since.juka.home.callback;

/**
 * 用来响应自动加载更多操作
 */
public interface LoadFinishCallBack {
    public void loadFinish(Object obj);
}
