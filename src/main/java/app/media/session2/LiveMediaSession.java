/*
 * Describes one live-channel playback. The caller fills the public fields of the nested Builder
 * and passes it to the constructor, which copies them and lets MediaSession2 resolve the shared
 * fields. Getters derive player-facing values from the channel and the current program, and fall
 * back to empty strings or zero when no program is set. DAI comes from the channel's extended
 * metadata, and a single forced-fallback flag turns off both DAI and HMM DAI.
 */
package app.media.session2;

import android.content.Context;

import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.datasources.ContentUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import app.media.MediaConfig;

public final class LiveMediaSession extends MediaSession2 {
    public final Channel channel;
    /**
     * Unlike the other fields this one is not final, so the program can be replaced after
     * construction. The genre, duration, audio language and rating getters read whatever program
     * is set at call time.
     */
    public ProgramData program;
    public final String title;
    public final String contentId;
    public final boolean restartAllowed;
    public final boolean garveTixAllowed;
    public final String mediaClass;
    public final String backendId;
    public final String sourceId;
    /** A forced fallback from DAI: neither DAI nor HMM DAI is used for this session. */
    public final boolean forceDaiFallback;
    public final boolean sameProgramUpdated;
    public final String daiParams;

    /**
     * Each field is copied from the builder once; anything the caller left unset on the builder
     * stays null or false here.
     */
    public LiveMediaSession(Builder builder) {
        super(builder);
        channel = builder.channel;
        program = builder.program;
        title = builder.title;
        contentId = builder.contentId;
        restartAllowed = builder.restartAllowed;
        garveTixAllowed = builder.garveTixAllowed;
        mediaClass = builder.mediaClass;
        backendId = builder.backendId;
        sourceId = builder.sourceId;
        forceDaiFallback = builder.forceDaiFallback;
        sameProgramUpdated = builder.sameProgramUpdated;
        daiParams = builder.daiParams;
    }

    @Override
    public String getChannelId() {
        // No null check here, so channel must be set on the builder before anyone asks for the
        // channel id.
        return channel.id;
    }

    @Override
    public String getTitle() {
        // An empty title falls back to the channel name: a title of "" on a channel named News
        // yields News. This path also needs a non-null channel.
        return  (StringUtils.isNotEmpty(title)) ? title : channel.name;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.LIVE;
    }

    @Override
    public String getGenres() {
        // Genres are joined with a bare comma, so a list of Drama and Crime becomes Drama,Crime.
        return (program != null && StringUtils.hasItems(program.genre_list)) ? StringUtils.join(",", program.genre_list) : "";
    }

    @Override
    public long getDuration() {
        // Replaces the base duration, which is the builder's startTime, with the program's own
        // length.
        return (program != null) ? program.duration : 0;
    }

    @Override
    public String getMediaClass() {
        return mediaClass;
    }

    @Override
    public String getContentKey() {
        // The content key here is the source id, not the aspect ratio that the base class stores
        // as contentKey.
        return sourceId;
    }

    @Override
    public String getImageUrl() {
        return backendId;
    }

    @Override
    public boolean isDaiEnabled() {
        // Boolean.parseBoolean is true only for the text true in any letter case, so a missing or
        // null metadata value means DAI is off.
        return channel != null && Boolean.parseBoolean(ContentUtils.getExtendedMetaValue("em_is_dai_enabled_bsi", channel.extendedMetadata));
    }

    @Override
    public String getAudioLanguage() {
        return (program != null && StringUtils.isNotEmpty(program.audio_lang)) ? program.audio_lang : "";
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getChildProtectionRating() {
        return (program != null) ? program.child_protection_rating : "";
    }

    /**
     * This and isHmmDisabled report the same forced-fallback flag.
     */
    public boolean isDaiDisabled() {
        return forceDaiFallback;
    }

    public boolean isHmmDisabled() {
        return forceDaiFallback;
    }

    /** The ad zone (the zone id of the device's location) that DAI streams are asked for. */
    public String getAdZone() {
        return zoneId;
    }

    public static final class Builder extends MediaSessionBuilder<Builder> {
        public Channel channel;
        public ProgramData program;
        public String title;
        public boolean restartAllowed;
        public boolean garveTixAllowed;
        public String mediaClass;
        public String backendId;
        public String sourceId;
        public boolean forceDaiFallback;
        public boolean sameProgramUpdated;
        public String aspectRatio;
        public String daiParams;

        /**
         * The base constructor throws unless builderClass is this instance's class or a subclass
         * of it, and Builder is final, so callers must pass Builder.class.
         */
        public Builder(Class<Builder> builderClass, Context context, String aspectRatio, MediaConfig mediaConfiguration, PlaybackConfiguration playbackConfiguration, String mediaClass, MediaSessionType sessionType, String sourceTag) {
            super(builderClass, context, aspectRatio, mediaConfiguration, playbackConfiguration, mediaClass, sessionType, sourceTag);
        }
    }

    /** The programmatic DAI ads of the channel in the profile's zone (the ad source id the ad URL names); null without. */
    public String getHmmDaiAds() {
        // Null when there is no channel; otherwise the channel's own answer is returned unchanged.
        return channel != null ? channel.getProgDaiAds() : null;
    }
}
