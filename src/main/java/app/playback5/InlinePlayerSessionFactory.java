/*
 * Turns a pooled media session handle into an Observable of the inline player's playback states
 * for one channel. apply unwraps the session, builds a MediaControllerCompat over its token, and
 * fills a reduced PlaybackConfiguration for live playback of the channel's URL. It then runs
 * content preparation and hands its outcome, on the main thread, to a start action for that
 * session. The returned Observable, driven by MediaSessionSubscriber, reports the controller's
 * state changes back to the owning InlinePlayerHelper. The static
 * InlinePlayerHelper.useHardwareDecoder, which PlaybackStateListener clears after a hardware
 * decoder error, picks the decoder for each session configured here.
 */
package app.playback5;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_PLAYER_VIEW_TYPE;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.InlinePlayerInitConfig;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.util.NetworkUtil;

import app.scheduler.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import request.ContentRequest;
import rxsupport.PlaybackPreparer;
import app.media.session3.PlaybackSession;
import session.SessionPool;
import startup.SessionStartAction;
import app.media.MediaUrlBuilder;

public final class InlinePlayerSessionFactory
        implements Function {
    public final InlinePlayerHelper owner;
    public final MediaSessionType sessionType;
    public final ViewGroup container;
    public final Activity activity;
    public final Channel channel;
    public final SeekBar seekBar;

    public InlinePlayerSessionFactory(InlinePlayerHelper owner, MediaSessionType sessionType,
                                      ViewGroup container, Activity activity,
                                      Channel channel, SeekBar seekBar) {
        this.owner = owner;
        this.sessionType = sessionType;
        this.container = container;
        this.activity = activity;
        this.channel = channel;
        this.seekBar = seekBar;
    }

    @Override
    public final Object apply(Object mediaSessionHandle) {
        // The argument must be a SessionPool.Handle; any other type fails here with a
        // ClassCastException.
        final PlaybackSession mediaSession = ((SessionPool.Handle) mediaSessionHandle).getSession();

        // Only RECENT sessions get the card listener, which fades the card's image in once
        // catch-up completes; other session types rely on the returned stream alone.
        if (sessionType == MediaSessionType.RECENT) {
            mediaSession.addListener(new NoOpPlaybackListener(container));
        }
        MediaControllerCompat controller;

        // The controller has to exist before anything starts, because the returned stream listens
        // through it; a failure ends apply with an IllegalStateException, and nothing is prepared
        // or started.
        try {
            controller = new MediaControllerCompat(activity, mediaSession.getSessionToken());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        final String channelId = channel.id;
        // The URL is always a live one for the channel id, whatever the session type; the
        // remaining arguments are passed as fixed values.
        final Uri channelUri = Uri.parse(MediaUrlBuilder.buildUrl(
                MediaConstants.MEDIA_TYPE.LIVE, channelId, -1L, false));
        final ContentData contentData = ContentDataMapper.fromChannel(channel);

        final String deviceType = MEDIA_PLAYER_VIEW_TYPE.INLINE_PLAYER.getValue();
        final NetworkUtil.NetworkInfo connType = NetworkUtil.getNetworkInfo(activity);
        final String preFix = connType.type.getValue();
        // The quality label is resolved against the client config from the channel's media class
        // and aspect ratio, the inline view type and the current connection type.
        final String labelKey = MediaErrorUtils.resolveSwitchGroupValue(
                channel.mediaClass,
                deviceType,
                channel.mediaAspectRatio,
                preFix,
                AppManager.dependencyProvider.getClientConfig()
        );
        // Inline playback turns off garvetix, subtitles, ads, analytics and bookmark resume.
        final PlaybackConfiguration config = new PlaybackConfiguration();
        config.enableGarvetix = false;
        config.showSubtitles = false;
        config.enableAds = false;
        config.enableAnalytics = false;
        config.resumeFromBookmark = false;
        config.quality = labelKey;
        // The static flag is read on every apply, so once a hardware failure switches it off, each
        // later inline session built here uses the software decoder.
        config.preferredDecoder =
                InlinePlayerHelper.useHardwareDecoder
                        ? PlaybackConfiguration.PreferredDecoder.HARDWARE
                        : PlaybackConfiguration.PreferredDecoder.SOFTWARE;
        // Taken from the InlinePlayerInitConfig that the client config holds under
        // inlineplayer_config.
        config.disableSecureVideoPath =
                ((InlinePlayerInitConfig) AppManager.dependencyProvider
                        .getClientConfig()
                        .getConfig(InlinePlayerInitConfig.class, "inlineplayer_config"))
                        .getDisableSecureVideoPath();
        config.inlinePlayback = true;

        // Preparation starts as soon as apply runs, not when the returned Observable is
        // subscribed.
        final Completable operation = new PlaybackPreparer()
                .prepare(activity, new ContentRequest(contentData), false, true)
                .observeOn(AndroidSchedulers.mainThread());

        // The completion and the error callback are both a SessionStartAction over the same
        // session, URL and config, so the same step follows either outcome of preparation.
        operation.subscribe(new SessionStartAction(mediaSession, channelUri, config, 1),
                new SessionStartAction(mediaSession, channelUri, config, 1));
        // Each subscription registers a fresh state listener with the controller; see
        // MediaSessionSubscriber.
        return Observable.create(
                new MediaSessionSubscriber(
                        owner, container, seekBar, mediaSession, config, controller));
    }
}
