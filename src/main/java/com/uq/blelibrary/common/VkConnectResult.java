/*
 * Mutable connection outcome passed to connectSuccess and activationSuccess: VIN, a connect-type
 * string, result text, the BluetoothDevice, and optional parameter and message, all set through
 * chainable setters.
 */
package com.uq.blelibrary.common;

import android.bluetooth.BluetoothDevice;

public class VkConnectResult {

    private String vin;                    // 车辆VIN码
    private String connectType;                // 抽象功能命令类型
    /**
     * Unlike in VkCommandResult, result has no default and stays null after the no-arg
     * constructor.
     */
    private String result;
    /**
     * Starts at -1 because no constructor sets it.
     */
    private int parameter = -1;                    // 预留，如 commandType=CommandType.ACTIVATION 时，传 step 值
    private String message;                    // 预留
    private BluetoothDevice device;

    /**
     * 构造方法一
     *
     * @param connectType
     * @param result
     */
    public VkConnectResult(String connectType, String result) {
        // vin, device and message stay null here.
        this.connectType = connectType;
        this.result = result;
    }

    /**
     * 构造方法二
     */
    public VkConnectResult() {

    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * setDevice is the only way to attach the device; neither constructor takes one.
     */
    public VkConnectResult setDevice(BluetoothDevice device) {
        this.device = device;
        return this;
    }

    public String getVin() {
        return vin;
    }

    public VkConnectResult setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public String getConnectType() {
        return connectType;
    }

    public VkConnectResult setConnectType(String connectType) {
        this.connectType = connectType;
        return this;
    }

    /**
     * Accessor pair for result, named getRresult and setRresult.
     */
    public String getRresult() {
        return result;
    }

    public VkConnectResult setRresult(String result) {
        this.result = result;
        return this;
    }

    public int getParameter() {
        return parameter;
    }

    public VkConnectResult setParameter(int parameter) {
        this.parameter = parameter;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public VkConnectResult setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Prints every field except device; connectType is printed without quotes.
     */
    @Override
    public String toString() {
        return "VkConnectResult{" +
                "vin='" + vin + '\'' +
                ", connectType=" + connectType +
                ", result='" + result + '\'' +
                ", parameter=" + parameter +
                ", message='" + message + '\'' +
                '}';
    }
}
