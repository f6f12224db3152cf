package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The designated market area of the device's location: its name and zip code.
 */
public class DmaResponse {

    @SerializedName("dma")
    private String name;

    @SerializedName("zipcode")
    private String zipCode;

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }
}
