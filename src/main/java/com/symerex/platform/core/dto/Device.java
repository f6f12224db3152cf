/*
 * Maps the five string fields of a registered device to plain getters and setters. None of them is
 * checked, so any field the service leaves out of its JSON stays null after Gson reads it.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A device registered to a profile (Account Manager Device Service).
 */
public class Device {

    @SerializedName("device_id")
    private String deviceId;

    /**
     * Kept separate from deviceId because the JSON carries both device_id and native_device_id as
     * their own keys. Nothing in this class links one to the other.
     */
    @SerializedName("native_device_id")
    private String nativeDeviceId;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("device_name")
    private String deviceName;

    @SerializedName("device_model")
    private String deviceModel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNativeDeviceId() {
        return nativeDeviceId;
    }

    public void setNativeDeviceId(String nativeDeviceId) {
        this.nativeDeviceId = nativeDeviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }
}
