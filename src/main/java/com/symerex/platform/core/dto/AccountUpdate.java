/*
 * Carries a new email and zip code for an account update. There are setters only, so it is built
 * for sending. The zipCode field goes out under the lowercase key zipcode.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Request body with the account fields to update.
 */
public class AccountUpdate {

    @SerializedName("email")
    private String email;

    @SerializedName("zipcode")
    private String zipCode;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
