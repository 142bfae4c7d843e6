/*
 * Byte command codes, held in a source-only annotation that also defines flag, open and a one-byte
 * value. Several bytes are shared: 0x00 is CLOSE_DOOR and OPEN_OTA_UPDATE, 0x01 is OPEN_DOOR and
 * DOWNLOAD_OTA_DATA, 0x02 is FIND_CAR and CHECK_OTA_DATA, and 0x04 is WELCOME and WELCOME_OPEN, so
 * the byte alone does not identify the command. Decimal values equal hex digits used in
 * CommandConfig: RTC 96 is 0x60, matching "60", and QUERY_VERSION 25 is 0x19, matching "19".
 */
package com.uq.blelibrary.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention means flag, open and value never reach the class file, while the constants stay
 * usable. The value default of -1 matches none of the constants, whose 0x80 to 0x85 casts give
 * -128 to -123.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface CommandCode {
    //是否获取flag修饰字段，为true为获取
    boolean flag() default false;

    //是否获取value修饰字段，为true为获取
    boolean open() default false;

    //标志value_GLOBAL、LOCAL
    byte value() default -1;

    //关闭车门
    public static final byte CLOSE_DOOR = 0x00;
    //打开车门
    public static final byte OPEN_DOOR = 0x01;
    //寻车
    public static final byte FIND_CAR = 2;
    //进入写入OTA数据模式
    public static final byte OPEN_OTA_UPDATE = 0x00;
    //写入OTA数据
    public static final byte DOWNLOAD_OTA_DATA = 0x01;
    //请求OTA检查状态
    public static final byte CHECK_OTA_DATA = 0x02;

    //迎宾
    public static final byte WELCOME = 0x04;
    //自动开启迎宾解锁
    public static final byte WELCOME_OPEN = 0x04;
    //自动开启解锁离车自动落锁
    public static final byte AUTO_LOCK_OPEN = 0x05;
    //自动关闭解锁离车自动落锁
    public static final byte AUTO_LOCK_CLOSE = 0x06;
    //自动关闭迎宾解锁
    public static final byte WELCOME_CLOSE = 0x07;
    //发送当前车辆的主钥匙信息
    public static final byte CAR_MAIN_KEY_UPDATE = 0x09;
    //发送当前车辆的RTC同步更新
    public static final byte RTC = 96;
    //NFC控制
    public static final byte NFC = 97;
    //加载当前NFC列表信息
    public static final byte NFC_LIST_QUEY = 98;
    //删除加载当前NFC列表指令
    public static final byte NFC_LIST_DELETE = 99;
    //填充NFC卡坐标
    public static final byte NFC_NFC_FILL = 100;
    //删除全部车辆图片
    public static final byte ALL_CAR_IMG_DELETE = 101;
    //添加车辆图片
    public static final byte CAR_IMG_ADD = 102;
    //白名单添加
    public static final byte WHITE_LIST_ADD = 80;
    //白名单查询（加载）当前ota白名单
    public static final byte WHITE_LIST_QUEY = 81;
    //白名单删除
    public static final byte WHITE_LIST_DELETE = 82;

    //车辆版本信息查询
    public static final byte QUERY_VERSION = 25;
    //颜色控制
    public static final byte COLOR_CONTROL = (byte) 0x80;
    //亮度控制
    public static final byte BRIGHT_CONTROL = (byte) 0x81;
    //速度控制
    public static final byte SPEED_CONTROL = (byte) 0x82;
    //模式控制
    public static final byte MODE_CONTROL = (byte) 0x83;
    //图片控制
    public static final byte IMG_CONTROL = (byte) 0x84;
    //车型控制
    public static final byte MODEL_CONTROL = (byte) 0x85;
    //校准
    public static final byte CALIBRATION = 0x55;
    /**
     * 0x55 and 0x56 stay below 0x80, so no byte cast is needed.
     */
    public static final byte CALIBRATION_TEST = 0x56;

}
