/*
 * Holds the body of one stream session action. Its fields fall into four groups: device details
 * (id, model, fingerprint, network type), the media played (id, title, start position, duration),
 * the client (id, player type, IP address) and four boolean flags. There are setters only, so it
 * is built for sending. Unlike the other fields, the two numeric ones are primitives.
 */
package com.symerex.platform.core.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a stream session action (play, heartbeat, stop) posted to the Stream Manager Service.
 */
public class StreamCounterRequest {

    /**
     * Device identity that travels with the action, alongside model, fingerprint and network_type,
     * each set separately.
     */
    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("model")
    private String model;

    @SerializedName("fingerprint")
    private String fingerprint;

    @SerializedName("network_type")
    private String networkType;

    @SerializedName("media_id")
    private String mediaId;

    @SerializedName("title")
    private String title;

    /**
     * startPosition and duration are primitive longs. Gson always writes them, as 0 when they were
     * never set, so callers need to fill them before sending.
     */
    @SerializedName("start_position")
    private long startPosition;

    @SerializedName("duration")
    private long duration;

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("player_type")
    private String playerType;

    @SerializedName("ip_address")
    private String ipAddress;

    /**
     * fromCache, forced, simulcast and validated are boxed Booleans. One that is never set stays
     * null, which is kept distinct from an explicit false.
     */
    @SerializedName("from_cache")
    private Boolean fromCache;

    @SerializedName("forced")
    private Boolean forced;

    @SerializedName("simulcast")
    private Boolean simulcast;

    @SerializedName("validated")
    private Boolean validated;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setFromCache(Boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public void setSimulcast(Boolean simulcast) {
        this.simulcast = simulcast;
    }

    public void setValidated(Boolean validated) {
        this.validated = validated;
    }
}
