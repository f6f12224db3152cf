/*
 * Holds the account's current PIN and the PIN to replace it. Gson writes them under the keys
 * current_pin and new_pin. There are no getters, so the object is only built for sending.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that changes the account PIN.
 */
public class AccountPin {

    @SerializedName("current_pin")
    private String currentPin;

    @SerializedName("new_pin")
    private String newPin;

    public void setCurrentPin(String currentPin) {
        this.currentPin = currentPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }
}
