/*
 * Collects the values a MediaSession2 is built from, using a self-typed generic so that each
 * session type has its own builder subclass. The constructor fixes the builder class, aspect
 * ratio, media class and playback URL. The fields mediaId, startTime, offset, contentId, sku and
 * zoneId stay public and mutable. The caller fills them before the session constructor reads them.
 */
package app.media.session2;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_PLAYER_VIEW_TYPE;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import app.media.MediaConfig;

public abstract class MediaSessionBuilder<B extends MediaSessionBuilder<?>> {
    public final Class<? extends B> mediaClassType;
    public final String mediaClassName;
    public final String contentKey;
    public final PlaybackConfiguration playbackConfiguration;
    public final MediaSessionType sessionType;
    public String mediaId;
    public final MediaConfig dataSource;
    public final String playbackUrl;
    public final String sourceTag;
    public long startTime;
    public long offset = 0L;
    public String contentId = "";
    /** The offer (SKU) the media plays under, and the ad zone of the device's location. */
    public String sku;
    public String zoneId;

    public MediaSessionBuilder(Class<? extends B> builderClass, Context context, String aspectRatio, MediaConfig mediaConfiguration, PlaybackConfiguration playbackConfiguration, String mediaClass, MediaSessionType sessionType, String sourceTag) {
        // Subclasses must pass their own class.
        if (!getClass().isAssignableFrom(builderClass))
            throw new IllegalArgumentException("Using this pattern in error.  This instance should be of the specified subclass " + builderClass.getSimpleName());
        mediaClassType = builderClass;
        // The aspect ratio is stored as the content key and is also an input to the switch-group
        // resolution below.
        contentKey = aspectRatio;
        dataSource = mediaConfiguration;
        mediaClassName = mediaClass;
        // playbackConfiguration is dereferenced here, so it must be non-null. An explicit URL in
        // it wins. Only without one is the switch group resolved from the media class, the
        // main-player view type, the aspect ratio and the current network type.
        if (StringUtils.isNotEmpty(playbackConfiguration.playbackUrl)) {
            playbackUrl = playbackConfiguration.playbackUrl;
        } else {
            NetworkUtil.NetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
            playbackUrl = MediaErrorUtils.resolveSwitchGroupValue(mediaClass, MEDIA_PLAYER_VIEW_TYPE.MAIN_PLAYER.getValue(),  aspectRatio, networkInfo.type.name(), AppManager.dependencies.getConfig());
        }

        this.playbackConfiguration = playbackConfiguration;
        this.sessionType = sessionType;
        this.sourceTag = sourceTag;
    }
}
