package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Key/value settings of an account or of a profile (Account and Profile Settings Services v5.1).
 */
public class Settings {

    @SerializedName("settings")
    private java.util.Map<String, String> settings = new java.util.HashMap<>();

    public java.util.Map<String, String> getSettings() {
        return settings;
    }

    public void setSettings(java.util.Map<String, String> settings) {
        this.settings = settings;
    }
}
