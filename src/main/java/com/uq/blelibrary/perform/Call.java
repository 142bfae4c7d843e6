package com.uq.blelibrary.perform;

import com.uq.blelibrary.common.VkCommandBean;
import com.uq.blelibrary.common.VkCommandResult;
import com.uq.blelibrary.modle.UserInfo;
import no.nordicsemi.android.ble.data.Data;

/**
 * 发出操作钥匙请求
 */
public interface Call {

    /**
     * Type codes are kept as four-character hex strings, the same form used for commands in this
     * package, so compare them with equals rather than ==.
     */
    String type_0505 = "0505";
    String type_0506 = "0506";
    String type_0507 = "0507";
    String type_0508 = "0508";
    String type_0700 = "0700";
    String type_0702 = "0702";
    String type_0901 = "0901";


    /**
     * 执行
     *
     * @param rtc
     */
    void execute(boolean rtc);

    /**
     * 写给钥匙
     *
     * @param data
     */
    void sendCommand(VkCommandBean data);

    /**
     * 钥匙给的返回结果
     *
     * @param data
     */
    void results(Data data);

    /**
     * 钥匙请求获取的数据
     *
     * @return VkCommandResult
     */
    VkCommandResult getCommandResult();

    /**
     * 获取是否执行完成
     *
     * @return boolean
     */
    boolean isExecuted();

    /**
     * 执行生命周期
     *
     * @return int
     */
    int getPerformState();

    /**
     * 设置执行过程
     *
     * @param performState
     */
    void setPerformState(int performState);


    /***
     * 每进行一条指令需要重新发送修改
     * @param info
     */
    void setUserInfo(UserInfo info);

    UserInfo getUserInfo();

}
