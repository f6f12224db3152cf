/*
 * Base player for recorded content: it requires a fully detailed recording at construction and
 * ties playback events to logging and recents. handlePlaying arms recentAddPending, and the stop
 * and end-of-media paths each check and clear that flag before posting. As a result, at most one
 * of them posts a recent per arming. updateLogContentInfo sets the logged content type on resume,
 * release and stats reset. Positions are reported relative to recording_start_time, using the
 * startPosition captured on stop.
 */
package app.harmonic;

import app.media.session3.PlaybackSession;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.RecentsHelper;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.media.PlaybackStartedEvent;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.rest.data.Recording;

import java.util.Objects;

import app.media3.PlaybackParams;
import app.player2.BasePlayer;

public class RecordingPlayer extends BasePlayer {
    /**
     * Set true each time playback reaches playing; whichever of stop or end-of-media posts a
     * recent first clears it.
     */
    public boolean recentAddPending;
    public final Recording recording;

    public RecordingPlayer(PlaybackSession playbackSession, Context context, Activity activity, PlaybackParams playbackParams, StreamSessionManager streamSessionManager, String str) {
        super(playbackSession, context, activity, playbackParams, streamSessionManager, str);
        // Dereferences the content, so a session with no content fails here with a
        // NullPointerException before anything else runs.
        playbackSession.currentSession.getContent().getClass();
        this.recording = playbackSession.currentSession.getRecording();
        Recording recording = this.recording;
        // Rejects both a missing recording and one that RecordingUtils does not consider well
        // formed, so getPlaybackPosition and onResumed can read recording fields directly.
        if (recording == null || !RecordingUtils.INSTANCE.isWellFormedRecording(recording)) {
            throw new IllegalArgumentException("Recording object should be full details recording!");
        }
    }

    @Override // app.player2.BasePlayer
    public void stopPlayback2() {
        this.epgProgram = null;
        this.programData = null;
        if (this.player != null && this.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // Stored whenever a player exists and the user is logged in, even when no recent is
            // posted, so getPlaybackPosition can resume from it; negative media times become 0.
            this.startPosition = Math.max(0L, getMediaTime2());
            if (!this.playbackError && !this.finished) {
                addRecentOnStop();
            }
        }
        super.stopPlayback2();
    }

    /**
     * Posts a recent at the position offset from the recording's time-range start. The log line is
     * written on every call, even when nothing is posted.
     */
    public void addRecentOnStop() {
        AppLogger.getInstance().log("l", "Add recents for recording player on playback stopped.");
        if (this.ready && this.recentAddPending) {
            Recording recording = this.recording;
            if (recording != null && this.player != null) {
                this.recentAddPending = false;
                RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
                Objects.requireNonNull(recordingUtils);
                // For example, media time 9000 with a range start of 6000 gives 3000. Unlike
                // getPlaybackPosition, this offset is not clamped at zero and comes from
                // getRecordingTimeRange rather than recording_start_time.
                long mediaTime2 = getMediaTime2() - RecordingUtils.getRecordingTimeRange(recording).startTime;
                RecentsHelper.logRecent("Add recents for Recording.");
                RecentsHelper.postRecents(RecentsHelper.buildRecents(ContentDataMapper.fromRecording(recording, null, false), mediaTime2, false));
            }
        }
    }

    public void updateLogContentInfo() {
        Recording recording = this.recording;
        if (recording != null) {
            AppLogger.getInstance().programInfo.update(recording, "recording");
            AppLogger.getInstance().contentInfo.update(recording, "recording");
            // If a recording is both airing now and finished, the finished check below runs second
            // and its value wins.
            if (RecordingUtils.INSTANCE.isAiringNow(recording)) {
                AppLogger.getInstance().programInfo.ContentType = recording.category.contains("movies") ? "Live - Recording (Movie)" : "Live - Recording (Show)";
                AppLogger.getInstance().contentInfo.ContentType = recording.category.contains("movies") ? "Live - Recording (Movie)" : "Live - Recording (Show)";
            }
            if (RecordingUtils.INSTANCE.isRecordingFinished(recording)) {
                AppLogger.getInstance().programInfo.ContentType = recording.category.contains("movies") ? "Recording (Movie)" : "Recording (Show)";
                AppLogger.getInstance().contentInfo.ContentType = recording.category.contains("movies") ? "Recording (Movie)" : "Recording (Show)";
            }
        }
        // Playback info is refreshed even when there is no recording.
        AppLogger.getInstance().playbackInfo.update(this.playbackTracker);
    }

    @Override // app.player2.BasePlayer
    public final long getPlaybackPosition() {
        // Clamped at zero: a startPosition of 5000 with recording_start_time 2000 gives 3000,
        // while a startPosition of 1000 gives 0.
        long startPosition = this.startPosition;
        long recordingStartTime = this.recording.recording_start_time;
        return startPosition - recordingStartTime > 0 ? startPosition - recordingStartTime : 0L;
    }

    @Override // app.player2.BasePlayer
    public final String getSkuId() {
        Recording recording = this.recording;
        if (recording != null) {
            return recording.id;
        }
        return null;
    }

    @Override // app.player2.BasePlayer
    public final void onResumed() {
        // The retry handler gets the VOD media type, the relative position and the recording
        // length as end minus start; times 1000 and 4600 give 3600.
        this.retryHandler.start(MediaConstants.MEDIA_TYPE.VOD, getPlaybackPosition(), this.recording.recording_end_time - this.recording.recording_start_time);
        // Holds the logger instance so that the content info update and the start event happen
        // together, relative to any other code locking the same instance.
        synchronized (AppLogger.getInstance()) {
            updateLogContentInfo();
            AppLogger.getInstance().log("l", "log video start for recording named {}", this.recording.name);
            AppLogger.getInstance().logEvent(new PlaybackStartedEvent("NA", this.pcdQueryId));
        }
    }

    @Override // app.player2.BasePlayer
    public void postEndOfMedia() {
        // super runs first here. The recent uses the full recording duration from ClientUtils
        // rather than the current position, and is posted only if the flag is still armed.
        super.postEndOfMedia();
        if (this.ready && this.recentAddPending) {
            Recording recording = this.recording;
            if (recording != null) {
                AppLogger.getInstance().log("l", "Add recents for recording player on EOM.");
                this.recentAddPending = false;
                long longValue = ClientUtils.getRecordingDuration(recording);
                RecentsHelper.logRecent("Add recents for Recording.");
                RecentsHelper.postRecents(RecentsHelper.buildRecents(ContentDataMapper.fromRecording(recording, null, false), longValue, false));
            }
        }
    }

    @Override // app.player2.BasePlayer
    public final void handlePlaying() {
        super.handlePlaying();
        // Armed after the base handling, so each transition to playing allows one more recent.
        this.recentAddPending = true;
    }

    @Override // app.player2.BasePlayer
    public final void releaseSession() {
        AppLogger.getInstance().log("l", "onStopped()");
        // Content info is refreshed before the base release.
        updateLogContentInfo();
        super.releaseSession();
    }

    @Override // app.player2.BasePlayer
    public final void resetMediaStats() {
        super.resetMediaStats();
        // While an ad plays, the logged content info and start position are left untouched.
        if (!this.adPlaying) {
            updateLogContentInfo();
            AppLogger.getInstance().playbackInfo.VideoStartPosition = String.valueOf(getPlaybackPosition());
        }
    }
}
