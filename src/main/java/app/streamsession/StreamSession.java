/*
 * Reports playback to a stream manager REST service. acquire posts a "play" action before playback
 * starts, sendHeartbeat reposts while the player is active, and release posts "stop". Every
 * request is built by postStreamAction from device, media, profile and position data and returns a
 * Single that the three callers consume. acquire and sendHeartbeat block on that Single and turn
 * failures into a Status, while release blocks and sends failures to RxJava's global error
 * handler. A successful acquire sets activeMedia and release clears it, and all instances share
 * one service client kept in a static field.
 */
package app.streamsession;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import app.dispatch.MultiTypeCallback;

import app.dispatch4.DataSupplier;

import app.content3.ResponseMapper2;

import app.media3.PlaybackParams;
import app.media3.RecordingSource;

import app.resources.LogHelper;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.LifecycleTracker;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.rest.StreamManagerServiceApi;
import com.symerex.client.util.DeviceUtils;
import com.symerex.client.util.NetworkUtil;
import com.symerex.platform.core.dto.StreamCounterRequest;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.operators.completable.CompletableFromSingle;
import io.reactivex.rxjava3.internal.operators.completable.CompletableHide;
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleDoOnError;

public final class StreamSession implements com.symerex.client.connect.core.media.streammanager.StreamSession {

    /**
     * Created by the first constructor that finds it null and then reused by every later instance.
     */
    public static StreamManagerServiceApi streamService;
    public final AuthController authController;
    public final Context context;
    public final String clientId;
    public final ProfileManager profileManager;
    public String sessionId;
    /**
     * Set only when acquire returns Status.Success and cleared to null at the end of every
     * release.
     */
    public PlaybackParams activeMedia;
    public final String playerType;
    public final MediaControllerCompat mediaController;
    /**
     * 180000 ms is three minutes, the value getIntervalMillis reports. The field is mutable, so
     * the interval can be changed after construction.
     */
    public long heartbeatInterval = 180000L;

    public StreamSession(final Context context,
            final AuthController authController,
            final PlayerType playerType, final String clientId,
            final MediaControllerCompat mediaController) {
        this.context = context;
        this.authController = authController;
        this.profileManager = AppManager.dependencies.getProfileManager();
        this.mediaController = mediaController;
        String tempPlayerType;
        // Only the DASH and HLS ExoPlayer types are accepted. Any other value, including null (it
        // matches neither comparison), throws IllegalArgumentException, so the session is never
        // built.
        if (playerType == PlayerType.DASH_EXO) {
            tempPlayerType = "dash";
        } else if (playerType == PlayerType.HLS_EXO) {
            tempPlayerType = "hls";
        } else {
            throw new IllegalArgumentException("Unexpected player type " + playerType);
        }
        this.playerType = tempPlayerType;
        this.clientId = clientId;
        if (streamService == null) {
            streamService = AppManager.services.getServiceFactory()
                    .getNewService(StreamManagerServiceApi.class);
        }
    }

    @Override
    public final long getIntervalMillis() {
        return heartbeatInterval;
    }

    @Override
    public final Status acquire(final PlaybackParams media) {
        // The start position sent with "play" is the media's own offset, not a position passed in
        // by the caller.
        final SingleDoOnError playRequest = postStreamAction("play", media, media.getOffset());
        final ResponseMapper2 callback = new ResponseMapper2(this, 7);
        // onErrorReturn turns every failure into a Status before blockingGet runs. acquire
        // therefore returns a result instead of throwing, but it waits on the calling thread until
        // the request ends.
        final Status status = (Status) new SingleFlatMap(playRequest, callback)
                .onErrorReturn(new StreamErrorMapper(this, 0)).blockingGet();
        if (status instanceof Status.Success) {
            this.activeMedia = media;
        }
        return status;
    }

    @Override
    public final void release(final PlaybackParams media, final long position) {
        // "stop" is posted with the caller's position. The response value is discarded, and only
        // completion or an error matters.
        final SingleDoOnError stopRequest = postStreamAction("stop", media, position);
        final CompletableFromSingle stopCompletable = new CompletableFromSingle<>(stopRequest);
        final Completable completable = new CompletableHide(stopCompletable);
        final CompletionLatch observer = new CompletionLatch();
        completable.subscribe(observer);
        // Blocks until the stop request finishes; failures go to the global error handler.
        blocking: {
            try {
                // A count of zero means the request already finished during subscribe, so the wait
                // is skipped.
                if (observer.getCount() != 0L) {
                    try {
                        observer.await();
                    } catch (InterruptedException e) {
                        // If the thread is interrupted, the request is disposed so it stops, the
                        // interruption goes to the global handler, and the break skips the error
                        // check below.
                        observer.cancelled = true;
                        final Disposable upstream = observer.upstream;
                        if (upstream != null) {
                            upstream.dispose();
                        }
                        RxJavaPlugins.onError(e);
                        break blocking;
                    }
                }
                // An error from the request is reported rather than thrown, so release never fails
                // its caller.
                final Throwable error = observer.error;
                if (error != null) {
                    RxJavaPlugins.onError(error);
                }
            } catch (Throwable e) {
                // Fatal throwables are rethrown here. All others go to the global handler.
                io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
        // Runs whether the stop succeeded, failed or was interrupted.
        this.activeMedia = null;
    }

    @Override
    public final Status sendHeartbeat(final PlaybackParams media, final long position) {
        final int state = mediaController.getPlaybackState().getState();
        // Heartbeats go out for any other state, including paused and buffering. When the state is
        // none, stopped or error, no request is made and a Success with null is returned.
        if (state != PlaybackStateCompat.STATE_NONE
                && state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_ERROR) {
            // SingleDefer calls the supplier only when blockingGet subscribes, so the request is
            // built at that moment.
            final DataSupplier supplier = new DataSupplier(this, media, position, 1);
            final io.reactivex.rxjava3.internal.operators.single.SingleDefer heartbeatRequest =
                    new io.reactivex.rxjava3.internal.operators.single.SingleDefer<>(supplier);
            final ResponseMapper2 callback = new ResponseMapper2(this, 7);
            return (Status) new SingleFlatMap(heartbeatRequest, callback)
                    .onErrorReturn(new StreamErrorMapper(this, 0)).blockingGet();
        }
        return new Status.Success(null);
    }

    public final SingleDoOnError postStreamAction(final String action, final PlaybackParams media,
            final long position) {
        final String token = authController.getAccessToken();
        String mediaType = "unknown";
        // Media type ordinals: 0 live channel, 1 vod, 2 recording.
        switch (media.getMediaType().ordinal()) {
            case 1:
                mediaType = "vod";
                break;
            case 0:
                mediaType = "channel";
                break;
            case 2:
                mediaType = "channel";
                if (!((RecordingSource) media).isLive()) {
                    mediaType = "recording";
                }
                break;
        }
        final String trackingId = LifecycleTracker.getInstance().getTrackingId();
        // A paused state sends "pause", and none, stopped or error send null. Every other state,
        // such as buffering, sends "play".
        String mediaAction = null;
        final int state = this.mediaController.getPlaybackState().getState();
        if (state == PlaybackStateCompat.STATE_PAUSED) {
            mediaAction = "pause";
        } else if (state != PlaybackStateCompat.STATE_NONE
                && state != PlaybackStateCompat.STATE_STOPPED
                && state != PlaybackStateCompat.STATE_ERROR) {
            mediaAction = "play";
        }

        // Live media always reports a duration of 0, whatever getDuration would return.
        final long duration = media.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE
                ? 0L : media.getDuration();

        // The request is always sent with forced set to true.
        Boolean forceStream = Boolean.TRUE;
        LogHelper.checkString(2132018621);
        if (forceStream.equals(null)) {
            LogHelper.checkString(2132018620);
        }

        // When the feature flag is off, an empty string is sent as the IP address.
        String ipAddress = "";
        if (AppManager.dependencies
                .getFeatureFlags().isEnabled("enable_stream_ip_check")) {
            ipAddress = ClientUtils.getLocationId();
        }

        final StreamCounterRequest request = new StreamCounterRequest();
        request.setDeviceId(DeviceUtils.getDeviceId(context));
        request.setModel(Build.MODEL);
        request.setFingerprint(Build.FINGERPRINT);
        request.setNetworkType(NetworkUtil.getInstance(context).networkInfo.toString());
        request.setMediaId(media.getMediaId());
        request.setTitle(media.getTitle());
        request.setStartPosition(position);
        request.setDuration(duration);
        request.setClientId(clientId);
        request.setPlayerType(playerType);
        request.setIpAddress(ipAddress);
        // fromCache, simulcast and validated are always false for every action.
        request.setFromCache(false);
        request.setForced(forceStream);
        request.setSimulcast(false);
        request.setValidated(false);

        AppLogger.getInstance().debug("SymerexStreamSession",
                "posting action {} to symerex stream manager for media type {} and id {} ", action,
                media.getMediaType(), media.getMediaId());
        // The profile is read on each call, so a profile switch between heartbeats changes the
        // profile id that is sent.
        final String profileId = profileManager.getActiveProfileId();
        final Single response =
                streamService.streamAction(profileId, token, trackingId,
                        mediaType, action, mediaAction, request, null).singleOrError();
        final MultiTypeCallback mapper = new MultiTypeCallback(action, 13);
        // SingleDoOnError runs the mapper as a side effect and still passes the error on. acquire
        // and sendHeartbeat then map it to a Status, and release reports it.
        return new SingleDoOnError<>(response, mapper);
    }
}
