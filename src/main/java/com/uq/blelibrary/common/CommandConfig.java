/*
 * Two-digit hex strings naming commands, held in a source-only annotation for parameters. As in
 * CommandCode, some strings repeat: "00", "01" and "02" each name both a door command and an OTA
 * step, "80" is both ADD_CAR_IMG and COLOR_CONTROL, and "83" is both ALL_CAR_IMG_DELETE and
 * MODE_CONTROL, so a string does not identify a command by itself.
 */
package com.uq.blelibrary.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Because of source retention, the value on an annotated parameter is gone after compilation and
 * cannot be checked at runtime.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.PARAMETER)
public @interface CommandConfig {
    //关闭车门
    public static final String CLOSE_DOOR = "00";
    //打开车门
    public static final String OPEN_DOOR = "01";
    //寻车
    public static final String FIND_CAR = "02";
    //进入写入OTA数据模式
    public static final String OPEN_OTA_UPDATE = "00";
    //写入OTA数据
    public static final String DOWNLOAD_OTA_DATA = "01";
    //请求OTA检查状态
    public static final String CHECK_OTA_DATA = "02";

    //自动开启迎宾解锁
    public static final String WELCOME_OPEN = "07";
    //自动开启解锁离车自动落锁
    public static final String AUTO_LOCK_OPEN = "05";
    //自动关闭解锁离车自动落锁
    public static final String AUTO_LOCK_CLOSE = "06";
    //自动关闭迎宾解锁
    public static final String WELCOME_CLOSE = "08";
    //发送当前车辆的主钥匙数据
    public static final String CAR_MAIN_KEY_UPDATE = "09";

    //发送当前车辆的RTC同步更新
    public static final String RTC = "60";
    //NFC控制
    public static final String NFC = "61";
    //加载当前NFC列表信息
    public static final String NFC_LIST_QUEY = "62";
    //删除加载当前NFC列表
    public static final String NFC_LIST_DELETE = "63";
    //填充NFC卡坐标
    public static final String NFC_FILL = "64";
    //删除全部车辆图片
    public static final String ALL_CAR_IMG_DELETE = "83";
    //添加车辆图片
    public static final String ADD_CAR_IMG = "80";
    //白名单添加
    public static final String WHITE_LIST_ADD = "50";
    //白名单查询（加载）当前ota白名单
    public static final String WHITE_LIST_QUEY = "51";
    //白名单删除
    public static final String WHITE_LIST_DELETE = "52";

    //车辆版本信息查询
    public static final String QUERY_VERSION = "19";
    //颜色控制
    public static final String COLOR_CONTROL = "80";
    //亮度控制
    public static final String BRIGHT_CONTROL = "81";
    //速度控制
    public static final String SPEED_CONTROL = "82";
    //模式控制
    public static final String MODE_CONTROL = "83";
    //图片控制
    public static final String IMG_CONTROL = "84";
    //车型控制
    public static final String MODEL_CONTROL = "85";
    //校准
    public static final String CALIBRATION = "55";
    /**
     * Matches CommandCode.CALIBRATION_TEST, the byte 0x56.
     */
    public static final String CALIBRATION_TEST = "56";

    /**
     * Holds a code string such as "61" when the annotation is applied; it defaults to empty.
     */
    String value() default "";
}
