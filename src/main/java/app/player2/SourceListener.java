/*
 * Receives the result of resolving a playback source for a BasePlayer. For a URL it opens a new
 * playback session: it bumps the shared session id, zeroes the player's play-time counters,
 * installs a fresh PlaybackStats tracker and tags both stats sinks with the new id. It then
 * signals start and initialises the player with the URL plus the volume and PlaybackParams
 * captured at construction. For an error it forwards the exception's message, details and code to
 * onMediaError.
 */
package app.player2;

import android.content.Context;

import app.media3.PlaybackParams;
import app.garvetix.PlaybackStats;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.constants.MediaConstants.LOG_LEVEL;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_DECODER;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_FINISH_TYPE;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_PLAYER;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_START_TYPE;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SourceListener implements SourceCallback {
    public final PlaybackParams renderer;
    public final BasePlayer session;
    public final float volume;

    public SourceListener(BasePlayer basePlayer, float f, PlaybackParams playbackParams) {
        this.session = basePlayer;
        this.volume = f;
        this.renderer = playbackParams;
    }

    @Override // app.player2.SourceCallback
    public final void onPlayUrl(String str) {
        Context context = this.session.context;
        // playbackSessionId is static, so the counter is shared by all players; every resolved URL
        // gets a new id, even a repeat on the same player.
        BasePlayer.playbackSessionId++;
        this.session.totalPlayTime = 0L;
        this.session.playStartTime = 0L;
        // The fresh stats end with startPosition -1, seekPosition -1, status "NA", zero durations
        // and times, empty logs and maps, and completed false; url is set to the resolved URL
        // further down.
        PlaybackStats playbackStats = new PlaybackStats();
        playbackStats.startPosition = -1L;
        playbackStats.status = "";
        LOG_LEVEL mediaConstants$LOG_LEVEL = LOG_LEVEL.CORE;
        mediaConstants$LOG_LEVEL.toString();
        playbackStats.url = "NA";
        playbackStats.startTime = 0L;
        playbackStats.endTime = 0L;
        playbackStats.eventLog = new CopyOnWriteArrayList();
        playbackStats.errorLog = new CopyOnWriteArrayList();
        MEDIA_PLAYER mediaConstants$MEDIA_PLAYER = MEDIA_PLAYER.NATIVE;
        mediaConstants$MEDIA_PLAYER.toString();
        MEDIA_DECODER mediaConstants$MEDIA_DECODER = MEDIA_DECODER.NATIVE;
        mediaConstants$MEDIA_DECODER.toString();
        MEDIA_START_TYPE mediaConstants$MEDIA_START_TYPE = MEDIA_START_TYPE.NORMAL;
        mediaConstants$MEDIA_START_TYPE.toString();
        MEDIA_FINISH_TYPE mediaConstants$MEDIA_FINISH_TYPE = MEDIA_FINISH_TYPE.USER;
        mediaConstants$MEDIA_FINISH_TYPE.toString();
        new ArrayList();
        new ArrayList();
        playbackStats.attributes = new HashMap();
        playbackStats.counters = new HashMap();
        playbackStats.totalDuration = 0L;
        playbackStats.startPosition = -1L;
        playbackStats.status = "NA";
        playbackStats.bufferingTime = 0L;
        playbackStats.seekPosition = -1L;
        new ArrayList();
        new ArrayList();
        new ArrayList();
        playbackStats.completed = false;
        // The new tracker is installed before onStarted2 and initPlayer run, so both work with
        // this session's stats rather than the previous session's.
        this.session.playbackTracker = playbackStats;
        playbackStats.url = str;
        this.session.playbackParams.getFormat().toString();
        NetworkUtil.getNetworkType(context);
        this.session.playbackTracker.getClass();
        PlaybackStats playbackStats2 = this.session.playbackTracker;
        playbackStats2.url = str;
        playbackStats2.startTime = 0L;
        playbackStats2.endTime = 0L;
        // Both the global logger and this player's session stats get the new id before onStarted2,
        // so events raised from then on carry it.
        AppLogger.getInstance().mediaStats.updatePlaybackSessionID(BasePlayer.playbackSessionId);
        this.session.sessionStats.updatePlaybackSessionID(BasePlayer.playbackSessionId);
        this.session.onStarted2();
        AppLogger.getInstance().logDebug("g", "Playing url: " + str);
        // initPlayer is called last, after all per-session state has been reset.
        this.session.initPlayer(str, this.volume, this.renderer);
    }

    @Override // app.player2.SourceCallback
    public final void onPlaybackError(MediaException mediaException) {
        // Resolution failures go through the same onMediaError path as playback errors, with the
        // exception's message, details and code.
        this.session.onMediaError(mediaException.getMessage(), mediaException.getDetails(), mediaException.getErrorCode());
    }
}
