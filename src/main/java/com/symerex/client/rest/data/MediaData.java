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

    public MediaData() {
    }

    /** A media built by the app (e.g. from a channel's own fields when its list has none to play). */
    public MediaData(String artifactType, String mediaClass, String mediaId, String mediaAspectRatio) {
        this.artifact_type = artifactType;
        this.media_class = mediaClass;
        this.media_id = mediaId;
        this.media_aspect_ratio = mediaAspectRatio;
    }
}
