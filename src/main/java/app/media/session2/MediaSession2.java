/*
 * Holds the fields common to every kind of playback session and implements PlaybackParams with
 * defaults that subclasses override. Construction copies the builder's values and picks the player
 * type from the client configuration's mediaclass_transport_map. The media class's transport
 * chooses between the HLS and DASH ExoPlayer types. DASH is used whenever the class is unmapped or
 * its transport is not recognised. The neutral defaults (empty strings, a null image, DAI off)
 * mean a subclass overrides only what its media actually carries.
 */
package app.media.session2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.mediaengine.PlayerType;

import org.json.JSONObject;

import app.media.MediaConfig;
import app.media3.PlaybackParams;

public abstract class MediaSession2 implements PlaybackParams {
    public final String mediaId;
    public final long duration;
    public final long offset;
    public final String playbackUrl;
    public final String contentKey;
    public final PlayerType playerType;
    public final MediaConfig dataSource;
    public final PlaybackConfiguration playbackConfiguration;
    public final MediaSessionType sessionType;
    public final String sourceTag;
    public final String skuId;
    public final String zoneId;

    public MediaSession2(MediaSessionBuilder<?> builder) {
        mediaId = builder.mediaId;
        // The duration takes the builder's startTime; subclasses that know a real length override
        // getDuration instead.
        duration = builder.startTime;
        offset = builder.offset;
        playbackUrl = builder.playbackUrl;
        contentKey = builder.contentKey;

        // Resolve the player type from the transport configured for the media class.
        JSONObject transportMap = AppManager.dependencies.getClientConfig().getJsonObject("mediaclass_transport_map");
        String mediaClass = builder.mediaClassName;
        String str;
        if (transportMap.has(mediaClass)) {
            // The configured value goes through extractConfigKey and then getTransportType to
            // become the transport name compared below.
            str = MediaErrorUtils.getTransportType(ClientUtils.extractConfigKey(transportMap.optString(mediaClass)));
            AppLogger.getInstance().info("a", "For Media Class {} transport is {}", mediaClass, str);
        } else {
            AppLogger.getInstance().info("a", "Defaulting to DASH for Media Class {}", mediaClass);
            str = "DASH";
        }

        PlayerType playerType;
        // Case is ignored, so hls5 also selects HLS_EXO. Any value other than HLS5 ends at
        // DASH_EXO, with a warning unless it was DASH.
        if ("HLS5".equalsIgnoreCase(str)) {
            playerType = PlayerType.HLS_EXO;
        } else {
            if (!"DASH".equalsIgnoreCase(str)) {
                AppLogger.getInstance().warn("a", "getPlayerType(), Unrecognized media transport type! Defaulting to DASH_EXO player");
            }
            playerType = PlayerType.DASH_EXO;
        }
        this.playerType = playerType;

        dataSource = builder.dataSource;
        playbackConfiguration = builder.playbackConfiguration;
        sessionType = builder.sessionType;
        sourceTag = builder.sourceTag;
        skuId = builder.sku;
        zoneId = builder.zoneId;
    }


    @Override
    public String getChannelId() {
        // Empty by default; only sessions tied to a channel override it.
        return "";
    }

    @Override
    public final MediaConfig getDataSource() {
        return dataSource;
    }


    @Override
    public String getGenres() {
        return "";
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public final PlayerType getPlayerType() {
        return playerType;
    }

    @Override
    public final long getOffset() {
        return offset;
    }

    @Override
    public String getContentKey() {
        return contentKey;
    }

    @Override
    public String getImageUrl() {
        // Null by default, unlike the other defaults, which are empty strings.
        return null;
    }

    @Override
    public boolean isDaiEnabled() {
        return false;
    }

    @Override
    public String getAudioLanguage() {
        return "";
    }


    @Override
    public String getChildProtectionRating() {
        return "";
    }

    @Override
    public final String getMediaId() {
        return mediaId;
    }

    @Override
    public final String getSourceTag() {
        return sourceTag;
    }

    @Override
    public final PlaybackConfiguration getPlaybackConfiguration() {
        return playbackConfiguration;
    }

    @Override
    public final String getPlaybackUrl() {
        return playbackUrl;
    }

    @Override
    public String getSkuId() {
        return skuId;
    }

    /** The switch group resolved by the builder (its playbackUrl) goes into the stream URL. */
    @Override
    public String getSwitchGroup() {
        // When the playback configuration carried its own URL, that URL is returned here rather
        // than a resolved switch group. In every case this equals getPlaybackUrl.
        return playbackUrl;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }
}
