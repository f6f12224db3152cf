/*
 * Describes video-on-demand playback. The Builder feeds the asset's aspect ratio and media class
 * to the shared builder. The session answers title, content key, DAI flag and rating from that
 * same asset.
 */
package app.media.session2;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.media.MediaConfig;

public final class VodMediaSession extends MediaSession2 {
    public final VideoOnDemandData vod;
    public final String contentId;

    public VodMediaSession(Builder builder) {
        super(builder);
        vod = builder.vod;
        contentId = builder.contentId;
    }

    @Override
    public String getTitle() {
        // vod is used without a check; the Builder constructor already read its fields, so it is
        // non-null here.
        return vod.media_id;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.VOD;
    }

    @Override
    public String getMediaClass() {
        return (vod != null) ? vod.media_class : "";
    }

    @Override
    public String getContentKey() {
        // This is the same value the builder passed as the aspect ratio, so it matches the base
        // contentKey.
        return vod.media_aspect_ratio;
    }

    @Override
    public boolean isDaiEnabled() {
        // True only when the extended metadata holds the text true in any letter case; a missing
        // value means false.
        return Boolean.parseBoolean(ContentUtils.getExtendedMetaValue("em_is_dai_enabled_bsi", vod.extended_metadata_attribute));
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getChildProtectionRating() {
        return vod.child_protection_rating;
    }

    public static final class Builder extends MediaSessionBuilder<Builder> {
        public final VideoOnDemandData vod;

        public Builder(Context context, VideoOnDemandData vod, MediaConfig mediaConfiguration,
                       PlaybackConfiguration playbackConfiguration, MediaSessionType sessionType, String sourceTag) {
            // sourceTag passes straight through, and contentId keeps the base default "" unless
            // the caller sets it.
            super(Builder.class, context, vod.media_aspect_ratio, mediaConfiguration,
                    playbackConfiguration, vod.media_class, sessionType, sourceTag);

            this.vod = vod;
        }
    }
}
