/*
 * Pairs a recording device's id with its type under device_id and device_type. It is Serializable,
 * and both fields are Strings, which are serializable themselves.
 */
package com.symerex.platform.guide.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One recording device of a series update.
 */
public class RecordingDevices implements java.io.Serializable {

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("device_type")
    private String deviceType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
