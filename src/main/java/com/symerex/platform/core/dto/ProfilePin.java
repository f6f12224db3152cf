package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that validates or changes a profile PIN.
 */
public class ProfilePin {

    @SerializedName("pin")
    private String pin;

    @SerializedName("new_pin")
    private String newPin;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
