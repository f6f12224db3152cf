/*
 * Collects the media and session attributes that go into playback payloads, serialized by Gson
 * under the annotated keys. update fills most fields from the player's PlaybackParams and
 * PlaybackStats plus shared state (the caption flag, the lifecycle session id and the preferred
 * audio track). updateIsDolbyEnabled sets the Dolby flag separately. The audio and caption fields
 * can also be written directly and read back as a JSON string through getAudioAndCCInfo.
 */
package com.symerex.client.connect.core.log.event.payload;

import app.media.CaptionState;
import app.media3.PlaybackParams;
import app.screenlock.MobiAudioTrack;
import app.garvetix.PlaybackStats;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.lifecycle.LifecycleTracker;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.BaseEvent;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.config.MediaQualityLabelConfig;
import com.symerex.client.connect.core.util.AppPreferences;

import java.util.Objects;

import org.json.JSONObject;

public class MediaInfo extends BaseEvent {
    @SerializedName("cc_enabled")
    public String CCEnabled = "";
    @SerializedName("cc_language")
    public String CCLanguage = "NA";
    @SerializedName("sku_id")
    public String SKUID = "NA";
    @SerializedName("media_quality")
    public String MediaQuality = "NA";
    @SerializedName("aspect_ratio")
    public String MediaAspectRatio = "NA";
    @SerializedName("media_quality_url")
    public String MediaQualityURL = "NA";
    @SerializedName("sid")
    public String SessionId = "NA";
    @SerializedName("media_class")
    public String MediaClass = "NA";
    @SerializedName("artifact_type")
    public String ArtifactType = "NA";
    @SerializedName("is_dai_channel")
    private boolean IsDaiChannel;
    @SerializedName("is_dolby_enabled")
    private boolean IsDolbyEnabled;
    @SerializedName("user_opted_for_dolby")
    private boolean HasUserOptedDolby;
    @SerializedName("zoneid")
    private String ZoneId;
    @SerializedName("audio_track")
    public String audioTrackSelected = "";
    @SerializedName("audio_tracks")
    public String availableAudioTracks = "";
    /**
     * periodId is serialized but is not part of equals or hashCode, so two instances that differ
     * only here compare equal.
     */
    @SerializedName("period_id")
    public String periodId = "";

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MediaInfo c = (MediaInfo) o;
        return Objects.equals(CCEnabled, c.CCEnabled)
                && Objects.equals(CCLanguage, c.CCLanguage)
                && Objects.equals(SKUID, c.SKUID)
                && Objects.equals(MediaQuality, c.MediaQuality)
                && Objects.equals(MediaAspectRatio, c.MediaAspectRatio)
                && Objects.equals(MediaQualityURL, c.MediaQualityURL)
                && Objects.equals(SessionId, c.SessionId)
                && Objects.equals(MediaClass, c.MediaClass)
                && Objects.equals(ArtifactType, c.ArtifactType)
                && IsDaiChannel == c.IsDaiChannel
                && IsDolbyEnabled == c.IsDolbyEnabled
                && HasUserOptedDolby == c.HasUserOptedDolby
                && Objects.equals(ZoneId, c.ZoneId)
                && Objects.equals(audioTrackSelected, c.audioTrackSelected)
                && Objects.equals(availableAudioTracks, c.availableAudioTracks);
    }

    /**
     * Returns the selected audio track, caption language and available tracks as a JSON object
     * string with the keys audio_track, cc_language and audio_tracks; putOpt skips any key whose
     * value is null.
     */
    public String getAudioAndCCInfo() {
        String audioInfo = null;
        JSONObject audioJsonObject = null;

        try {

            audioJsonObject = new JSONObject();
            audioJsonObject.putOpt("audio_track", this.audioTrackSelected);
            audioJsonObject.putOpt("cc_language", this.CCLanguage);
            audioJsonObject.putOpt("audio_tracks", this.availableAudioTracks);

        } catch (Exception e) {
            AppLogger.getInstance().logError("MediaInfo", "Exception creating AudioAndCCInfo" + e);
        }
        if (audioJsonObject != null) {
            audioInfo = audioJsonObject.toString();
        }
        return audioInfo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(CCEnabled,
                CCLanguage,
                SKUID,
                MediaQuality,
                MediaAspectRatio,
                MediaQualityURL,
                SessionId,
                MediaClass,
                ArtifactType,
                IsDaiChannel,
                IsDolbyEnabled,
                HasUserOptedDolby,
                ZoneId,
                audioTrackSelected,
                availableAudioTracks);
    }

    public void update(PlaybackParams playbackParams, PlaybackStats playbackStats) {
        // Caption state comes from a static flag rather than from the playback parameters, and is
        // stored as "yes" or "no".
        CCEnabled = CaptionState.captionsEnabled ? "yes" : "no";

        SKUID = playbackParams.getSkuId();
        // The quality label comes from a config looked up by aspect ratio; when no config matches,
        // the quality defaults to "HD".
        MediaQualityLabelConfig mediaQualityLabelConfig = MediaErrorUtils.getQualityLabelConfig(playbackParams.getAspectRatio());
        if (mediaQualityLabelConfig != null) {
            MediaQuality = mediaQualityLabelConfig.getBiLabel();
        } else {
            MediaQuality = "HD";
        }

        MediaAspectRatio = playbackParams.getAspectRatio();
        MediaQualityURL = playbackStats.mediaQualityUrl;
        // The session id comes from the lifecycle tracker singleton, not from the playback params.
        SessionId = LifecycleTracker.getInstance().getSessionId();
        MediaClass = playbackParams.getMediaClass();
        ArtifactType = playbackParams.getArtifactType();
        IsDaiChannel = playbackParams.isDaiChannel();
        MobiAudioTrack audioTrack = AppPreferences.getInstance().getPreferredAudioTrack();
        // The flag is only set here, to true, when the preferred track is surround sound;
        // otherwise it keeps whatever value it held before.
        if (audioTrack != null && audioTrack.getType().isSurroundSound()) {
            HasUserOptedDolby = audioTrack.getType().isSurroundSound();
        }
        ZoneId = playbackParams.getZoneId();
    }

    /**
     * update does not derive Dolby enablement, so it has to be set through this method.
     */
    public void updateIsDolbyEnabled(boolean isDolbyEnabled) {
        IsDolbyEnabled = isDolbyEnabled;
    }
}
