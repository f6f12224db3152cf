/*
 * Connects app playback sessions to the measurement SDK held in the static field sdk. The
 * constructor registers a SessionCallback with MediaSessionFactory. That callback adopts the first
 * non-auxiliary session and attaches a ControllerCallback to the session's media controller. On
 * each change into the playing state, the controller callback reads a flag from the channel's or
 * VOD's extended metadata into nielsenEnabled and sends content metadata. Stop, pause or error
 * calls the SDK's stop path, and each playing update reports a position. Metadata bytes and
 * end-of-media events from the session are forwarded only while nielsenEnabled is true and sdk is
 * non-null; this class reads sdk but never sets it.
 */
package nielsen;

import app.media.session3.MediaSessionFactory;
import app.media.session3.PlaybackSession;
import app.media2.MediaStats;
import app.playback.PlaybackSessionModel;
import app.screenlock.MobiAudioTrack;
import app.garvetix.PlaybackStats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.Pair;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.ChannelLookup;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.util.StringUtils;
import com.nielsen.app.sdk.J_2;
import com.nielsen.app.sdk.O_2;
import com.nielsen.app.sdk.g_2;
import com.nielsen.app.sdk.j_2;
import com.nielsen.app.sdk.w_2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class NielsenMediaTracker {
    /**
     * Created lazily by getInstance, which returns the same object on every later call.
     */
    public static NielsenMediaTracker instance;
    public Context context;
    /**
     * The single adopted session. It is set in onSessionCreated and cleared in onSessionDestroyed,
     * and while it is non-null, other new sessions are ignored.
     */
    public PlaybackSession session;
    /**
     * Static and shared by every callback; each path that calls into it checks it for null first.
     */
    public static g_2 sdk;
    /**
     * The same instance is registered on the adopted controller and later unregistered, so the
     * unregister call matches the registration.
     */
    public final ControllerCallback callback;
    /**
     * Recomputed on each transition into playing for live or VOD media. It gates the stop, end,
     * ID3 and position reporting paths.
     */
    public boolean nielsenEnabled = false;

    /**
     * Each construction appends another SessionCallback to the static listener list, so
     * getInstance keeps this to one registration as long as it is the only caller.
     */
    public NielsenMediaTracker() {
        final SessionCallback sessionCallback;
        this.callback = new ControllerCallback();
        new Handler(Looper.getMainLooper());
        sessionCallback = new SessionCallback();
        final ArrayList<MediaSessionFactory.SessionListener> listeners = MediaSessionFactory.listeners;
        listeners.add(sessionCallback);
        CollectionsKt.toMutableList(listeners);
    }

    public static NielsenMediaTracker getInstance() {
        if (NielsenMediaTracker.instance == null) {
            NielsenMediaTracker.instance = new NielsenMediaTracker();
        }
        return NielsenMediaTracker.instance;
    }

    /**
     * Returns an empty string when sdk is null. Otherwise it asks the SDK's app API for the URL,
     * logs the outcome, and replaces an empty result with a localized string resource.
     */
    public static String getOptOutUrl() {
        final g_2 nielsenSdk = sdk;
        String url = "";
        if (nielsenSdk != null) {
            final String failedPrefix = "FAILED; ";
            // Passes the API name to the SDK's n field first, when that field is set.
            final w_2 apiListener = nielsenSdk.n;
            if (apiListener != null) {
                apiListener.a("userOptOutURLString", "");
            }
            try {
                final j_2 appApi = nielsenSdk.p;
                // When p is null, url stays empty and only the static check decides whether an
                // error is logged.
                if (appApi == null) {
                    if (g_2.b()) {
                        Log.e("NielsenAPPSDK", "userOptOutURLString API - Failed initialization");
                    }
                } else {
                    url = appApi.r();
                    nielsenSdk.p.d('I', "userOptOut %s ", url);
                }
            } catch (Exception e) {
                final j_2 appApi = nielsenSdk.p;
                if (appApi != null) {
                    appApi.d('E', "userOptOutURLString API - EXCEPTION : %s ", e.getMessage());
                }
            } finally {
                final j_2 appApi = nielsenSdk.p;
                if (appApi != null) {
                    appApi.d('I', "userOptOutURLString API. URL(%s)", url);
                    nielsenSdk.p.d('D', "userOptOutURLString API - %s ",
                            (url != null && !url.isEmpty() ? "SUCCESS; " : failedPrefix) + url
                                    );
                }
            }
            AppLogger.getInstance().debug("a", "get opt out URL string");
            // An empty result falls back to the localized resource string, so callers get a value
            // whenever sdk exists.
            if (!StringUtils.isNotEmpty(url)) {
                url = AppManager.dependencyProvider.getLocalizedStrings().getString(2132018266);
            }
            AppLogger.getInstance().debug("a", "opt out url: {}", url);
        }
        return url;
    }

    /**
     * Fetches the SDK id through the same listener, lookup and logging sequence as getOptOutUrl,
     * then writes it with the event values to the app log.
     */
    public final class NielsenEventLogger {
        public final void logNielsenEvent(final int eventType, final long eventValue, final String eventText) {
            final AppLogger logger = AppLogger.getInstance();
            final Long value = eventValue;
            final Integer type = eventType;
            final g_2 nielsenSdk = NielsenMediaTracker.sdk;
            // Stays empty when sdk is null, p or m is null, or the lookup throws.
            String nielsenId = "";
            if (nielsenSdk != null) {
                final w_2 apiListener = nielsenSdk.n;
                if (apiListener != null) {
                    apiListener.a("getNielsenId", "");
                }
                try {
                    final j_2 appApi = nielsenSdk.p;
                    if (appApi == null) {
                        if (g_2.b()) {
                            Log.e("NielsenAPPSDK", "getNielsenId API - Failed initialization");
                        }
                    } else {
                        final O_2 appUtil = appApi.m;
                        if (appUtil == null) {
                            appApi.d('W', "AppApi getNielsenId. Missing AppUtil object.");
                        } else {
                            nielsenId = appUtil.D();
                        }
                    }
                } catch (Exception e) {
                    final j_2 appApi = nielsenSdk.p;
                    if (appApi != null) {
                        appApi.d('E', "getNielsenId API - EXCEPTION : %s ", e.getMessage());
                    }
                } finally {
                    final j_2 appApi = nielsenSdk.p;
                    if (appApi != null) {
                        appApi.d('I', "getNielsenId API. NUID(%s)", nielsenId);
                        nielsenSdk.p.d('D', "getNielsenId API - %s ", nielsenId == null ? "FAILED" : "SUCCESS");
                    }
                }
            }
            logger.debug("a", "NielSen Event: {}, {}, {} sdkID= {}", value, type, eventText, nielsenId);
        }
    }

    public final class ControllerCallback extends MediaControllerCompat.Callback {
        /**
         * Starts at 0, PlaybackStateCompat.STATE_NONE, so the first real state always counts as a
         * change.
         */
        public int lastPlaybackState;

        ControllerCallback() {
            super();
            lastPlaybackState = 0;
        }

        @Override
        public void onPlaybackStateChanged(final PlaybackStateCompat playbackState) {
            final int lastPlaybackState = this.lastPlaybackState;
            final int state = playbackState.getState();
            if (lastPlaybackState != state) {
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    AppLogger.getInstance().debug("a", "onPlaying Event received");
                    final PlaybackSessionModel currentSession = session.currentSession;
                    if (currentSession != null) {
                        final MediaConstants.MEDIA_TYPE mediaType = currentSession.mediaType;
                        final MediaConstants.MEDIA_TYPE live = MediaConstants.MEDIA_TYPE.LIVE;
                        // Only live and VOD are measured. For any other media type nielsenEnabled
                        // is left as it was, not reset.
                        if (mediaType == live || mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                            final ContentData content = currentSession.channelContent;
                            String channelName;
                            if (mediaType == live) {
                                // For live media the name comes from the channel lookup and is
                                // null when no channel is found. For VOD it is the VOD item's
                                // name.
                                Channel channel = ChannelLookup.channelOf(content);
                                channelName = channel != null ? channel.name : null;
                            }
                            else {
                                channelName = content.vod.name;
                            }
                            // The flag source matches the name source: the channel's extended
                            // metadata for live, the VOD's attribute list otherwise.
                            List<ExtendedMetaData> list = null;
                            if (mediaType == live) {
                                AppLogger.getInstance().debug("a", "check extended metadata for {}", "em_nielsen_chk_reqd_bsi");
                                Channel channel = ChannelLookup.channelOf(content);
                                list = channel != null ? channel.extendedMetadata : null;
                            }
                            else if (mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                                list = content.vod.extended_metadata_attribute;
                            }
                            boolean nielsenEnabled = false;
                            // The labelled break skips the "not required" log once a match is
                            // found. Only the first entry with the right field name and a non-null
                            // value counts, and parseBoolean makes "TRUE" true but "yes" false.
                            metadataLookup: {
                                if (list != null) {
                                    for (final ExtendedMetaData extendedMetaData : list) {
                                        if ("em_nielsen_chk_reqd_bsi".equals(extendedMetaData.field_name) && extendedMetaData.field_value != null) {
                                            nielsenEnabled = Boolean.parseBoolean(extendedMetaData.field_value);
                                            AppLogger.getInstance().debug("a", "nielsen check required = {}", nielsenEnabled);
                                            break metadataLookup;
                                        }
                                    }
                                }
                                AppLogger.getInstance().debug("a", " nielsen check not required");
                            }
                            // Overwrites the outer field, so a later pause or stop is gated by
                            // whatever the most recent playing transition decided.
                            NielsenMediaTracker.this.nielsenEnabled = nielsenEnabled;
                            if (nielsenEnabled) {
                                AppLogger.getInstance().debug("a", "onPlaying()");
                                if (NielsenMediaTracker.sdk != null) {
                                    try {
                                        // A null channelName makes org.json drop the channelName
                                        // key instead of storing null, so the SDK then gets only
                                        // mediaURL.
                                        final JSONObject contentMetadata = new JSONObject().put("channelName", channelName).put("mediaURL", "");
                                        AppLogger.getInstance().debug("a", "play {}", contentMetadata.toString());
                                        // The content object goes to D before the load metadata
                                        // goes to w.
                                        NielsenMediaTracker.sdk.D(contentMetadata);
                                        final JSONObject loadMetadata = new JSONObject().put("type", "content").put("adModel", "1");
                                        AppLogger.getInstance().debug("a", "loadMetadata {}", loadMetadata.toString());
                                        NielsenMediaTracker.sdk.w(loadMetadata);
                                    }
                                    catch (JSONException ex) {
                                        AppLogger.getInstance().warn("a", "channelInfo error: {}", ex.getMessage());
                                    }
                                }
                                else {
                                    AppLogger.getInstance().warn("a", "Cannot notify nielsen of play event; no sdk instance");
                                }
                            }
                        }
                        else {
                            AppLogger.getInstance().debug("a", "No Nielsen on this media type: {}", mediaType);
                        }
                    }
                }
                else if (state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_ERROR) {
                    if (nielsenEnabled && NielsenMediaTracker.sdk != null) {
                        AppLogger.getInstance().debug("a", "stop()");
                        final g_2 nielsenSdk = NielsenMediaTracker.sdk;
                        final w_2 apiListener = nielsenSdk.n;
                        if (apiListener != null) {
                            apiListener.a("stop", "");
                        }
                        final j_2 appApi = nielsenSdk.p;
                        if (appApi != null) {
                            appApi.d('I', "stop");
                        }
                        // Both flags start false, so the finally block logs FAILED when p is
                        // missing, the call throws, or the pair is null.
                        boolean killed = false;
                        boolean stopped = false;
                        try {
                            final j_2 stopApi = nielsenSdk.p;
                            if (stopApi == null) {
                                if (g_2.b()) {
                                    Log.e("NielsenAPPSDK", "stop API - Failed initialization");
                                }
                            }
                            else {
                                // first: stop accepted, second: SDK instance killed
                                final Pair pair = stopApi.p();
                                if (pair != null) {
                                    final boolean accepted = (Boolean) pair.first;
                                    killed = (Boolean) pair.second;
                                    // After an accepted stop that also reports the instance as
                                    // killed, p and q are cleared. Later SDK calls then find p
                                    // null and take their "Failed initialization" branches.
                                    if (accepted) {
                                        if (killed) {
                                            nielsenSdk.p = null;
                                            final J_2 resource = nielsenSdk.q;
                                            if (resource != null) {
                                                resource.close();
                                                nielsenSdk.q = null;
                                            }
                                        }
                                        stopped = true;
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            final j_2 errorApi = nielsenSdk.p;
                            if (errorApi != null) {
                                errorApi.d('E', "stop API - EXCEPTION : %s ", e.getMessage());
                            }
                        }
                        finally {
                            // For example, accepted and killed gives "SUCCESS - KILLED", accepted
                            // alone gives "SUCCESS", and a refused stop gives "FAILED".
                            final String result = (stopped ? "SUCCESS" : "FAILED").concat(killed ? " - KILLED" : "");
                            final j_2 resultApi = nielsenSdk.p;
                            if (resultApi != null) {
                                resultApi.d('I', "stop API. %s", result);
                            }
                        }
                    }
                }
                // Recorded for every changed state, including ones handled by neither branch, such
                // as buffering.
                this.lastPlaybackState = state;
            }
            // Needs session, the flag and sdk all present; a playing update before any flag was
            // set reports nothing.
            if (state == PlaybackStateCompat.STATE_PLAYING && session != null && nielsenEnabled && NielsenMediaTracker.sdk != null) {
                // Integer division truncates, so 12345 ms becomes 12 seconds.
                final long positionSeconds = playbackState.getPosition() / 1000L;
                final PlaybackSessionModel model = session.currentSession;
                // A negative position is not reported.
                if (positionSeconds >= 0L && model != null) {
                    if (model.mediaType == MediaConstants.MEDIA_TYPE.LIVE && model.programContent != null) {
                        // Live positions are offset by the program's start_time. For example,
                        // start_time 1000 plus 12 seconds sends 1012; VOD sends the bare 12.
                        NielsenMediaTracker.sdk.M(model.programContent.program.start_time + positionSeconds);
                    }
                    else if (model.mediaType == MediaConstants.MEDIA_TYPE.VOD) {
                        NielsenMediaTracker.sdk.M(positionSeconds);
                    }
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            AppLogger.getInstance().debug("a", "onSessionDestroyed");
            if (session != null) {
                session.mediaController.unregisterCallback(callback);
                session = null;
            }
        }
    }

    /**
     * Receives both factory session events and per-session playback events. Only creation, end of
     * media, metadata and onPrepared do any work.
     */
    public final class SessionCallback implements PlaybackSession.EventListener, MediaSessionFactory.SessionListener
    {
        @Override
        public void onSessionCreated(final PlaybackSession session) {
            AppLogger.getInstance().debug("a", "onMediaSessionCreated " + session);
            if (NielsenMediaTracker.this.session != null) {
                return;
            }
            if (session.sessionType.isAuxiliary()) {
                return;
            }
            NielsenMediaTracker.this.session = session;
            session.addCallback(this);
            session.mediaController.registerCallback(callback, null);
        }

        @Override
        public void onEndOfMedia() {
            if (nielsenEnabled && NielsenMediaTracker.sdk != null) {
                final g_2 nielsenSdk = NielsenMediaTracker.sdk;
                String status = "FAILED";
                final w_2 apiListener = nielsenSdk.n;
                if (apiListener != null) {
                    apiListener.a("end", "");
                }
                try {
                    final j_2 appApi = nielsenSdk.p;
                    boolean ended;
                    if (appApi == null) {
                        if (g_2.b()) {
                            Log.e("NielsenAPPSDK", "end API - Failed initialization");
                        }
                        ended = false;
                    } else {
                        ended = appApi.q();
                    }
                    if (ended) {
                        status = "SUCCESS";
                    }
                } catch (Exception e) {
                    final j_2 appApi = nielsenSdk.p;
                    if (appApi != null) {
                        appApi.d('E', "end API - EXCEPTION : %s ", e.getMessage());
                    }
                } finally {
                    final j_2 appApi = nielsenSdk.p;
                    if (appApi != null) {
                        appApi.d('I', "end API. %s", status);
                    }
                }
                AppLogger.getInstance().debug("a", "onEndOfMedia call end()");
            }
        }

        @Override
        public void onMetadata(final byte[] array) {
            if (nielsenEnabled) {
                final String payload = new String(array, StandardCharsets.UTF_8);
                if (payload.contains("www.nielsen.com")) {
                    final int index = payload.indexOf("www.nielsen.com");
                    // Takes up to 249 characters starting at the marker. For example, a marker at
                    // index 10 gives characters 10 through 258.
                    final String substring = payload.substring(index, Math.min(payload.length(), index + 249));
                    final g_2 nielsenSdk = NielsenMediaTracker.sdk;
                    if (nielsenSdk != null) {
                        final w_2 apiListener = nielsenSdk.n;
                        if (apiListener != null) {
                            apiListener.a("sendID3", substring);
                        }
                        String status = "FAILED";
                        try {
                            // The substring always starts with the marker here, so the empty
                            // branch below is not reached from this method.
                            final boolean empty = substring == null || substring.isEmpty();
                            final j_2 logApi = nielsenSdk.p;
                            if (logApi != null) {
                                logApi.d('I', "sendId3  ID3 tag %s ", empty ? "EMPTY" : substring);
                            }
                            final j_2 appApi = nielsenSdk.p;
                            boolean sent;
                            if (appApi == null) {
                                if (g_2.b()) {
                                    Log.e("NielsenAPPSDK", "sendID3 API - Failed initialization");
                                }
                                sent = false;
                            } else if (!empty) {
                                // The status becomes SUCCESS only when l accepts the tag.
                                sent = appApi.l(substring);
                            } else {
                                appApi.e(8, 'E', "sendID3 API - FAILED; ID3 tag empty or null");
                                sent = false;
                            }
                            if (sent) {
                                status = "SUCCESS";
                            }
                        } catch (Exception e) {
                            final j_2 appApi = nielsenSdk.p;
                            if (appApi != null) {
                                appApi.d('E', "sendID3 API - EXCEPTION : %s ", e.getMessage());
                            }
                        } finally {
                            final j_2 appApi = nielsenSdk.p;
                            if (appApi != null) {
                                appApi.d('I', "sendID3 API. %s", status);
                            }
                        }
                    }
                    // Logged even when sdk is null and nothing was sent.
                    AppLogger.getInstance().debug("a", "sendID3 {}", substring);
                }
                else {
                    AppLogger.getInstance().warn("a", "payload is not ID3 tag");
                }
            }
            else {
                AppLogger.getInstance().debug("a", "nielsen event received, but no playing channel or Nielsen not enabled in guide");
            }
        }

		/**
		 * The remaining overrides are empty, so these playback events send nothing to the SDK.
		 */
		@Override
		public void onSessionRemoved(PlaybackSession session) {
		}
		@Override
		public void onBuffering(int percent, long elapsed) {
		}
		@Override
		public void onCompleted() {
		}
		@Override
		public void onProgramUpdated(Channel channel, MediaSessionType type,
				boolean isBackFill) {
		}
		@Override
		public void onCatchupCompleted() {
		}
		@Override
		public void onPlaybackStarted() {
		}
		@Override
		public void onTracksChanged(List trackInfoList, MobiAudioTrack activeAudioTrack) {
		}
		@Override
		public void onPositionChanged(long newPosition) {
		}
		@Override
		public void onStopped() {
		}
		@Override
		public void onError(PlaybackStats stats) {
		}
		@Override
		public void onSeekCompleted(MediaStats stats, PlaybackStats offsetStats) {
		}
		@Override
		public void onRelease() {
		}
		@Override
		public void onProgress(long position, long duration) {
		}
		/** PlayerStatusCallback reports the end of the media as onPrepared. */
		@Override
		public void onPrepared() {
			// Goes through the same nielsenEnabled and sdk checks as any other end-of-media event.
			onEndOfMedia();
		}
		@Override
		public void onPlaybackAuthorized() {
		}
    }
}
