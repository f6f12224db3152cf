package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The designated market area of the device's location: its name, zip code and lineup region.
 */
public class DmaResponse {

    @SerializedName("dma")
    private String name;

    @SerializedName("zipcode")
    private String zipCode;

    @SerializedName("region")
    private String region;

    public String getName() {
        return name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getRegion() {
        return region;
    }
}
