/*
 * App-level int command types grouped by thousands: connection in the 1000s, activation and car
 * info in the 2000s, control in the 3000s, whitelist in the 4000s, calibration in the 5000s, RTC
 * at 6000, NFC and images in the 7000s, version at 8100 and OTA at 9100. Every value differs,
 * unlike the byte codes in CommandCode.
 */
package com.uq.blelibrary.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention leaves only the constants usable after compilation.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VkCommandTypeConfig {

    public static final int CONNECT = 1000;
    public static final int DISCONNECT = 1001;
    //激活
    public static final int ACTIVATION = 2000;
    /**
     * Shares the 2000s with ACTIVATION but sits at 2100.
     */
    public static final int CAR_INFO = 2100;
    //车辆指令控制
    public static final int COMMAND = 3000;
    //功能指令
    public static final int FUNCTIONAL = 3001;
    //白名单添加
    public static final int WHITE_LIST_ADD = 4000;
    //白名单查询（加载）当前ota白名单
    public static final int WHITE_LIST_QUEY = 4001;
    //白名单删除
    public static final int WHITE_LIST_DELETE = 4002;
    //校准
    public static final int CALIBRATION = 5000;
    public static final int CALIBRATION_TEST = 5001;
    //设置车辆时钟
    public static final int RTC = 6000;
    //NFC
    public static final int NFC = 7000;
    //加载当前NFC列表信息
    public static final int NFC_LIST_QUEY = 7001;
    //删除加载当前NFC列表
    public static final int NFC_LIST_DELETE = 7002;
    //填充NFC卡
    public static final int NFC_FILL = 7003;
    //车辆图片同步到主钥匙
    public static final int CAR_MAIN_KEY_UPDATE = 7004;
    //删除全部图片
    public static final int ALL_CRA_IMG_DELETE = 7005;
    //同步图片到钥匙
    public static final int ADD_CAR_IMG = 7006;
    //OTA升级
    public static final int OTA_UPDATE = 9100;
    //版本信息
    public static final int VERSION_INFO = 8100;
}
