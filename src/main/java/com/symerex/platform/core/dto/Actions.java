package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a blackout policy does while it is in force: its target is the alternate media id, a slate
 * image URL, or the SCTE-224 blackout action. Serializable so a policy can be written to a Parcel.
 */
public class Actions implements Serializable {

    @SerializedName("target")
    private String target;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "Actions{target=" + target + "}";
    }
}
