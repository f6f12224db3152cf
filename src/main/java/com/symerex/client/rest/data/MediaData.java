package com.symerex.client.rest.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playable media of a channel, program or video: its id, class and the provider that serves it.
 */
public class MediaData implements Serializable {
    public String media_id;
    public String media_class;
    public String media_aspect_ratio;
    /** Which stream the media is (plain, DAI or programmatic DAI), matched against the channel's artifact types. */
    public String artifact_type;
    @SerializedName("provider_id")
    public String providerId;
}
