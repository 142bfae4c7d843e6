/*
 * Tells a listener that a connection is starting, has failed with a VKException, or has dropped.
 */
package com.uq.blelibrary.perform;

import com.uq.blelibrary.exception.VKException;

public interface PerformConnectCallBack {

    /**
     * 启动
     */
    void starting();

    /**
     * 出错了
     */
    void onFailure(VKException e);

    /**
     * 断开连接
     */
    void disConnect();
}
