/*
 * Gives a failed call's error body three string getters and setters. Each field starts empty, so
 * callers can read a missing part without a null check.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The error body of a failed core or guide call: its error code, message and detail.
 */
public class ErrorWrapper {

    /**
     * Gson keeps this empty default when the key is absent, because it builds the object through
     * the implicit no-arg constructor. An explicit JSON null still replaces it with null.
     */
    @SerializedName("error_code")
    private String errorCode = "";

    @SerializedName("error_message")
    private String errorMessage = "";

    @SerializedName("error_detail")
    private String errorDetail = "";

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
