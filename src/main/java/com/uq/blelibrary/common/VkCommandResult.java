/*
 * Mutable outcome of one command, the type resultNotify delivers: command type, VIN, result text,
 * step progress and the related UserInfo, with chainable setters.
 */
package com.uq.blelibrary.common;

import com.uq.blelibrary.modle.UserInfo;

public class VkCommandResult {

    private String vin;                    // 车辆VIN码
    private int commandType;                // 抽象功能命令类型
    /**
     * Starts as an empty string rather than null, so it is non-null after the no-arg constructor;
     * passing null to the constructor or setter replaces it.
     */
    private String result = "";
    /**
     * parameter and step both start at -1, and nextStep starts at false, since no constructor sets
     * them.
     */
    private int parameter = -1;                    // 预留，如 commandType=CommandType.ACTIVATION 时，传 step 值
    private String message;                    // 预留
    private UserInfo userInfo;
    private boolean nextStep;
    private int step = -1;

    /**
     * 构造方法一
     *
     * @param commandType
     * @param result
     */
    public VkCommandResult(int commandType, String result) {
        this.commandType = commandType;
        this.result = result;
    }

    /**
     * 构造方法二
     */
    public VkCommandResult() {

    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * This is the only setter for userInfo; neither constructor sets it, so it stays null until
     * this is called.
     */
    public VkCommandResult setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public String getVin() {
        return vin;
    }

    public VkCommandResult setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public int getCommandType() {
        return commandType;
    }

    public VkCommandResult setCommandType(int commandType) {
        this.commandType = commandType;
        return this;
    }

    /**
     * Accessor pair for result, under the names getRresult and setRresult.
     */
    public String getRresult() {
        return result;
    }

    public VkCommandResult setRresult(String result) {
        this.result = result;
        return this;
    }

    public int getParameter() {
        return parameter;
    }

    public VkCommandResult setParameter(int parameter) {
        this.parameter = parameter;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public VkCommandResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isNextStep() {
        return nextStep;
    }

    public VkCommandResult setNextStep(boolean nextStep) {
        this.nextStep = nextStep;
        return this;
    }

    public int getStep() {
        return step;
    }

    /**
     * Returns this like the other setters, e.g. new VkCommandResult(type,
     * "9000").setStep(2).setNextStep(true).
     */
    public VkCommandResult setStep(int step) {
        this.step = step;
        return this;
    }

    /**
     * Prints every field except userInfo.
     */
    @Override
    public String toString() {
        return "VkCommandResult{" +
                "vin='" + vin + '\'' +
                ", commandType=" + commandType +
                ", result='" + result + '\'' +
                ", parameter=" + parameter +
                ", message='" + message + '\'' +
                ", nextStep=" + nextStep +
                ", step=" + step +
                '}';
    }
}
