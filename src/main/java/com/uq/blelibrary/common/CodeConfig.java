/*
 * Status codes kept as strings: 1xxx SDK data errors, 2xxx frame and message errors, 3xxx
 * certificate and app connection errors, 6xxx Bluetooth activation errors, 7xxx crypto errors,
 * 8xxx TSP-side errors, and 9000 for success. Interface fields are implicitly public static final,
 * so a reply code is compared with equals against these.
 */
package com.uq.blelibrary.common;

public interface CodeConfig {

    // -------ULink-SDK错误码-----如果需要修改这里统一修改-----------//
    String UQDK_PARAMETER_NULL_ERROR = "1000";        //指令值有错误
    /**
     * Like every code here, this is a four-character string, not a number.
     */
    String UQDK_WRITE_DATA_ERROR = "1001";    //写数据有误
    String UQDK_READ_DATA_ERROR = "1002";    //读数据有误
    String UQDK_DELETE_DATA_ERROR = "1003";    //删除数据有误
    String UQDK_TIMEOUT_ERROR = "1004";        //超时
    /**
     * The only success value here; every other constant is an error.
     */
    String UQDKSUCCESS = "9000";            //指令成功
    String UQDK_UNKWON_ERROR = "9999";        //未知错误

    // -------UQDKCMD应用指令-------------------//
    String UQDKCMD_FRAME_ORDER_ERRORE = "2000";        //组帧序号不连续
    String UQDKCMD_SERIAL_NUMBER_ERRORE = "2001";        //组帧序号太多超过总包数
    String UQDKCMD_PACKAGE_LEN_ERRORE = "2002";        //组帧无法超过总包数
    String UQDKCMD_PACKAGE_LEN_EXCEEDED = "2003";        //包检验长度不符合报文长度
    String UQDKCMD_CHECK_LEN_ERRORE = "2004";        //检查包长度与包总长度不一致
    String UQDKCMD_ID_NOT_SUPPORT_ERRORE = "2005";    //ID不支持
    String UQDKCMD_ID_NUM_ERRORE = "2006";            //ID数量和长度不符合
    String UQDKCMD_MSG_OUTTIME_ERRORE = "2007";        //发送太快，前条消息未应答
    String UQDKCMD_MSG_ANSWER_ERRORE = "2008";        //接受到的数据没有应答过
    String UQDKCMD_MSG_SN_ERRORE = "2009";            //接受到数据序号与发送序号不一致
    /**
     * Codes are plain text, so the lowercase letter is part of the value: equals with "200A" does
     * not match.
     */
    String UQDKCMD_MSG_SN_SUB_ERRORE = "200a";        //接受到数据与上上条序号一样

    // -------APP连接错误-------------------//
    String UQDK_INIT_ERROR = "3004";    //未初始化
    /**
     * 3004 onward are connection errors, but 3000 to 3003 below are certificate errors, so the
     * first digit alone does not pick the group.
     */
    String UQDK_VEHICLE_CONNECTED_ERROR = "3005";    //车辆应用层已连接
    String UQDK_VEHICLE_DISCONNECTED_ERROR = "3006";    //车辆应用层未连接
    String UQDK_VEHICLE_BLE_NO_VECHILE_ERROR = "3007";    //未扫到车辆蓝牙
    String UQDK_BLE_OFF_ERROR = "3008";    //蓝牙未开启
    /**
     * Numbering runs from 3008 to 300a; no constant here uses 3009.
     */
    String UQDK_BLE_NOT_SUPPORT_ERROR = "300a";    //蓝牙不支持
    String UQDK_BLE_NOT_CONNECT_WITH_VECHILE_ERROR = "300b";//与车机蓝牙连接问题

    // -------驾车权限服务指令错误-------------------//
    String UQDKAP_KEY_LIFE_NOT_BEGIN_ERROR = "3000";    // 证书未到使用起始日期
    String UQDKAP_KEY_LIFE_OUT_END_ERROR = "3001";    // 证书已失效
    String UQDKAP_USER_NOT_IN_WHITELIST_ERROR = "3002";    // 用户不在白名单内，认证不通过
    String UQDKAP_FORMAT_ERROR = "3003";    // 数据格式错误


    // -------蓝牙指令-------------------//
    String UQDKAP_STEP_WRONG_ERROR = "6000";        //激活顺序错误   （注：初始化报该错表示初始化失败，不需要重新认证）
    String UQDKAP_DATA_LEN_WRONG_ERROR = "6001";    //数据长度错误
    String UQDKAP_TDID_NOT_FOUND_ERROR = "6002";    // TDID不存在 （车机侧发送信息）
    String UQDKAP_USER_SPEED_AUTH_FAILED_ERROR = "6003";    //用户极速认证失败
    String UQDKAP_VC_PARAM_WRONG_ERROR = "6004";    //信息与APP绑定的信息不一致
    String UQDKAP_SN_WRONG_ERROR = "6005";    //VKSN参数与绑定的参数不一致


    // -------加解密服务指令-------------------//
    String UQDKAP_RANDOM_DATA_ERROR = "7000";    // 随机数错误 （服务端错误，不是SDK接口使用错误）
    String UQDKAP_VERIFY_FAILED_ERROR = "7001";    // 产生验证码失败
    String UQDKAP_ENCRYPE_FAILED_ERROR = "7002";    // 加密算法失败
    String UQDKAP_DECRYPE_FAILED_ERROR = "7003";    // 解密算法失败
    String UQDKAP_COUNTER_ERROR = "7004";    // 计数器错误数据

    /**
     * Although numbered with the crypto group, this reports Bluetooth being switched off during
     * activation.
     */
    String UQDK_BLE_OFF_IN_PROCESS = "7005";          // 激活过程中蓝牙关闭


    // -------证书管理-------------------//
    // 未找到TDID对应的车机密钥 （TSP侧报错，不是SDK接口使用错误）
    String UQDKAP_SECRETKEY_NOT_EXIST_ERROR = "8000";    // 8000~8999 TSP侧错误


}
