/*
 * Mutable request object describing one command: VIN, an int command type, command text, and
 * optional partition, parameter, message and dynamicChar fields. Constructors fill common subsets,
 * and chainable setters fill the rest.
 */
package com.uq.blelibrary.common;

public class VkCommandBean {

    private String vin;                    // 车辆VIN码
    private int commandType;                // 抽象功能命令类型
    private String command;                    // 指令内容（符合指令协议规范）
    private String partition;                // 预留
    /**
     * Starts at -1 on every constructor path, since none assigns it; only setParameter changes it.
     */
    private int parameter = -1;                    // 预留，如 commandType=CommandType.ACTIVATION 时，传 step 值
    private String message;                    // 预留
    private String dynamicChar;


    /**
     * 构造方法一
     *
     * @param commandType
     * @param command
     */
    public VkCommandBean(int commandType, String command) {
        // vin, partition, message and dynamicChar stay null here.
        this.commandType = commandType;
        this.command = command;
    }

    /**
     * Same as the two-argument form plus dynamicChar; partition stays null.
     */
    public VkCommandBean(int commandType, String command, String dynamicChar) {
        this.commandType = commandType;
        this.command = command;
        this.dynamicChar = dynamicChar;
    }

    /**
     * 构造方法二
     *
     * @param commandType
     * @param command
     * @param partition
     */
    public VkCommandBean(int commandType, String command, String partition, String dynamicChar) {
        this.commandType = commandType;
        this.command = command;
        this.partition = partition;
        this.dynamicChar = dynamicChar;
    }

    /**
     * 构造方法三
     */
    public VkCommandBean() {

    }

    public String getDynamicChar() {
        return dynamicChar;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in a setter chain.
     */
    public void setDynamicChar(String dynamicChar) {
        this.dynamicChar = dynamicChar;
    }

    public String getVin() {
        return vin;
    }

    /**
     * Returns this so calls chain, e.g. new
     * VkCommandBean().setVin(vin).setCommandType(3000).setCommand("01").
     */
    public VkCommandBean setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public int getCommandType() {
        return commandType;
    }

    public VkCommandBean setCommandType(int commandType) {
        this.commandType = commandType;
        return this;
    }

    public String getCommand() {
        return command;
    }

    public VkCommandBean setCommand(String command) {
        this.command = command;
        return this;
    }

    public String getPartition() {
        return partition;
    }

    public VkCommandBean setPartition(String partition) {
        this.partition = partition;
        return this;
    }

    public int getParameter() {
        return parameter;
    }

    public VkCommandBean setParameter(int parameter) {
        this.parameter = parameter;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public VkCommandBean setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Lists all seven fields and quotes the strings; a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "VkCommandBean{" +
                "vin='" + vin + '\'' +
                ", commandType=" + commandType +
                ", command='" + command + '\'' +
                ", partition='" + partition + '\'' +
                ", parameter=" + parameter +
                ", message='" + message + '\'' +
                ", dynamicChar='" + dynamicChar + '\'' +
                '}';
    }
}
