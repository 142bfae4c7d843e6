/*
 * Holds three string values, data, sign and utc, that are set and read through plain accessors
 * with no checks, so any of them may be null.
 */
package com.auto.lamp.light_running.ble;

public class WhiteSignData {
    private String data;
    private String sign;
    private String utc;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUtc() {
        return utc;
    }

    public void setUtc(String utc) {
        this.utc = utc;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // The label reads WhiteSignEntity and lists utc before sign, unlike the field order.
        return "WhiteSignEntity{" +
                "data='" + data + '\'' +
                ", utc='" + utc + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
