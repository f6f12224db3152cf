package app.media3;

import app.media.MediaConfig;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.mediaengine.PlayerType;

/**
 * What a player, a stream session and the analytics read of the media that a session plays: its
 * ids, type, URL, times, player type and configuration. The live, on-demand and recording media
 * sessions (app.media.session2) implement it.
 */
public interface PlaybackParams {

    String getMediaId();

    String getContentId();

    String getChannelId();

    String getTitle();

    MediaConstants.MEDIA_TYPE getMediaType();

    String getMediaClass();

    String getGenres();

    String getContentKey();

    String getImageUrl();

    String getAudioLanguage();

    String getChildProtectionRating();

    String getSourceTag();

    String getPlaybackUrl();

    /** Length of the media; live media reports none to the stream manager. */
    long getDuration();

    /** Where playback starts within the media. */
    long getOffset();

    boolean isDaiEnabled();

    PlayerType getPlayerType();

    MediaConfig getDataSource();

    PlaybackConfiguration getPlaybackConfiguration();

    /** The playback configuration, under the name the session's callbacks read it by. */
    default PlaybackConfiguration configuration() {
        return getPlaybackConfiguration();
    }

    /** Where playback starts (the offset), under the name the session's callbacks read it by. */
    default long startPosition() {
        return getOffset();
    }

    /** The offer (SKU) the media plays under; null when none was found. */
    String getSkuId();

    /** The switch group that the stream URL names (SWITCHGROUP). */
    String getSwitchGroup();

    /** The zone id of the device's location when the session was built (the DAI ad zone). */
    String getZoneId();

    /** The media's aspect ratio, which the session holds as its content key. */
    default String getAspectRatio() {
        return getContentKey();
    }

    /** The artifact type of the media played, which the session holds as its source tag. */
    default String getArtifactType() {
        return getSourceTag();
    }

    default boolean isDaiChannel() {
        return isDaiEnabled();
    }

    /** The media's format as the performance log and the player's stats name it: its media class. */
    default String getMediaFormat() {
        return getMediaClass();
    }

    /** The same media format, under the name the player's stats read it by. */
    default String getFormat() {
        return getMediaFormat();
    }

    /** The media's profile as the performance log names it: its media id. */
    default String getMediaProfile() {
        return getMediaId();
    }

    /**
     * The variant of the media's URL template: the channel's Harmonic media variant when the media
     * played is that channel's Harmonic media ([com.symerex.client.connect.core.epg.Channel#getMediaVariant]),
     * otherwise none (the template of the plain media class).
     */
    default String getMediaVariant() {
        String channelId = getChannelId();
        if (channelId == null) {
            return null;
        }
        com.symerex.client.connect.core.epg.Channel channel =
                com.symerex.client.connect.core.AppManager.dependencies.getEpgChannelManager().getChannel(channelId);
        if (channel == null || channel.getHmmMedia() == null || getMediaClass() == null) {
            return null;
        }
        return getMediaClass().equals(channel.getHmmMedia().media_class) ? channel.getMediaVariant() : null;
    }
}
