/*
 * Holds a device presence event for sending. It has setters only, and its four fields go out under
 * snake_case keys apart from timestamp.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * A presence event of a device, posted to the Device Presence service.
 */
public class PresenceEvent {

    @SerializedName("profile_id")
    private String profileId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("event_type")
    private String eventType;

    /**
     * Boxed Long, so a timestamp that was never set stays null rather than becoming 0.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
