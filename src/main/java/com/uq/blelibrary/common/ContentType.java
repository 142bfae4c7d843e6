/*
 * GATT constants: one service plus its write and notify characteristic UUIDs, all in the Bluetooth
 * base-UUID form, and a 247-byte MTU.
 */
package com.uq.blelibrary.common;

/**
 * CAR_IMAGE_INDEX is a non-final static, so any change to it is shared across the process.
 */
public class ContentType {

    // 服务UUID
    public final static String SERVICE_UUID = "0000FFE0-0000-1000-8000-00805F9B34FB";
    /**
     * 写UUID
     */
    public final static String WRITE_UUID = "0000FFE1-0000-1000-8000-00805F9B34FB";
    /**
     * 读UUID
     */
    public final static String NOTIFY_UUID = "0000FFE2-0000-1000-8000-00805F9B34FB";
    /**
     * MTU
     */
    public final static int MTU = 247;

    /**
     *  设置索引
     */
    public static int CAR_IMAGE_INDEX = 0;
}
