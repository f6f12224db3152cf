package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of an account or of a profile (Account and Profile Settings Services v5.1): named values.
 */
public class Settings {

    @SerializedName("settings")
    private List<Setting> settings = new ArrayList<>();

    public List<Setting> getSettings() {
        return settings;
    }

    public void setSettings(List<Setting> settings) {
        this.settings = settings;
    }

    /** One setting: its name and its value. */
    public static class Setting {
        @SerializedName("name")
        private String name;

        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
