/*
 * Holds a profile's parental control state as three JSON-mapped fields. Two of them have defaults,
 * so a freshly built or partly filled object reads as disabled with no blocked channels.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Parental control settings of a profile: the rating limit and the blocked channels.
 */
public class ParentalControl {

    /**
     * Boxed Boolean that starts as false. A JSON null for enabled still sets it to null, so
     * unboxing the getter's result can throw.
     */
    @SerializedName("enabled")
    private Boolean enabled = false;

    @SerializedName("child_protection_rating")
    private String childProtectionRating;

    /**
     * Starts empty rather than null, and the getter returns this same list. Adding to the returned
     * list therefore changes this object, and the setter may replace it with null.
     */
    @SerializedName("blocked_channels")
    private List<String> blockedChannels = new ArrayList<>();

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getChildProtectionRating() {
        return childProtectionRating;
    }

    public void setChildProtectionRating(String childProtectionRating) {
        this.childProtectionRating = childProtectionRating;
    }

    public List<String> getBlockedChannels() {
        return blockedChannels;
    }

    public void setBlockedChannels(List<String> blockedChannels) {
        this.blockedChannels = blockedChannels;
    }
}
