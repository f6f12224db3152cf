/*
 * Plays catch-up or start-over programs on top of RecordingPlayer, pairing the session's recording
 * with an EPG entry built from its content data. The constructor fills an empty recording category
 * and genre list from that program and fixes startoverEnabled once. The stop and end-of-media
 * overrides then post a catch-up recent through RecentsHelper, and updateLogContentInfo picks the
 * logged content type. Both recent paths clear the shared recentAddPending flag before posting, so
 * the inherited RecordingPlayer logic that runs afterwards through super finds it cleared and
 * posts no second recent.
 */
package app.harmonic;

import app.media.session3.PlaybackSession;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.RecentsHelper;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import app.media3.PlaybackParams;

public final class CatchupPlayer extends RecordingPlayer {
    /**
     * Null when the session has no content data; the null check is repeated before each use below.
     */
    public final EpgProgramEntry catchupProgram;
    public final Recording recording2;
    /**
     * Decided once at construction: true only when the recording is airing now and the program has
     * start-over enabled. It is passed unchanged to every catch-up recent.
     */
    public final boolean startoverEnabled;

    public CatchupPlayer(PlaybackSession playbackSession, Context context, Activity activity, PlaybackParams playbackParams, StreamSessionManager streamSessionManager, String str) {
        super(playbackSession, context, activity, playbackParams, streamSessionManager, str);
        Recording recording = playbackSession.currentSession.getRecording();
        ContentData contentData = playbackSession.currentSession.getContentData();
        this.catchupProgram = contentData != null ? new EpgProgramEntry(contentData.program) : null;
        // Only an empty category is overwritten, so a category already set on the recording wins
        // over the program's.
        if (recording != null && StringUtils.isNullOrEmpty(recording.category) && this.catchupProgram != null && this.catchupProgram.program != null) {
            recording.category = this.catchupProgram.program.category;
        }
        // The program's genre list is likewise copied only when the recording's own list is empty.
        if (this.catchupProgram != null && this.catchupProgram.program != null && StringUtils.isNullOrEmpty(recording.genre_list)) {
            recording.genre_list = this.catchupProgram.program.genre_list;
        }
        this.recording2 = recording;
        if (recording != null && RecordingUtils.INSTANCE.isAiringNow(this.recording2) && this.catchupProgram != null && this.catchupProgram.program != null && this.catchupProgram.program.is_startover_enabled) {
            this.startoverEnabled = true;
        } else {
            this.startoverEnabled = false;
        }
    }

    @Override // app.harmonic.RecordingPlayer, app.player2.BasePlayer
    public final void stopPlayback2() {
        this.epgProgram = null;
        this.programData = null;
        if (this.player != null && this.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // Negative media times become 0, so the stored resume point is never negative.
            this.startPosition = Math.max(0L, getMediaTime2());
            if (!this.playbackError && !this.finished) {
                addRecentOnStop();
            }
        }
        // RecordingPlayer.stopPlayback2 repeats the position capture and calls addRecentOnStop
        // again. That second call does nothing once the call above has cleared recentAddPending.
        super.stopPlayback2();
    }

    @Override // app.harmonic.RecordingPlayer
    public final void addRecentOnStop() {
        EpgProgramEntry epgProgramEntry;
        if (this.ready && this.recentAddPending && (epgProgramEntry = this.catchupProgram) != null && epgProgramEntry.program != null && this.player != null) {
            // The flag is cleared before the offset check, so a negative offset still uses up the
            // pending recent instead of retrying on a later stop.
            this.recentAddPending = false;
            // Gives the offset into the program. With media time 1500, start_time 1000 and
            // duration 300, the offset is 500, capped below to 300. A media time before start_time
            // gives a negative offset and no recent.
            long mediaTime2 = getMediaTime2() - epgProgramEntry.program.start_time;
            if (mediaTime2 >= 0) {
                RecentsHelper.addCatchupRecent(epgProgramEntry, this.recording2, Math.min(mediaTime2, epgProgramEntry.program.duration), this.startoverEnabled);
            }
        }
    }

    @Override // app.harmonic.RecordingPlayer
    public final void updateLogContentInfo() {
        ProgramData programData;
        EpgProgramEntry epgProgramEntry = this.catchupProgram;
        if (epgProgramEntry != null) {
            programData = epgProgramEntry.program;
        } else {
            programData = null;
        }
        String str;
        // Catch-up takes precedence: a program flagged for both catch-up and start-over is tagged
        // catchup.
        if (programData != null) {
            if (programData.is_catchup_enabled) {
                str = "catchup";
            } else {
                str = programData.is_startover_enabled ? "startover" : "";
            }
        } else {
            str = "";
        }
        Recording recording = this.recording2;
        // The tag is applied only when a recording exists, but the ContentType overrides below run
        // either way.
        if (recording != null) {
            AppLogger.getInstance().contentInfo.update(recording, str);
            AppLogger.getInstance().programInfo.update(recording, str);
        }
        if (programData != null) {
            RecordingUtils.INSTANCE.getClass();
            // String literals are interned, so == matches the constants assigned above.
            if (RecordingUtils.isAiring(programData) && str == "catchup") {
                AppLogger.getInstance().contentInfo.ContentType = programData.category.contains("movies") ? "Live - Catchup (Movie)" : "Live - Catchup (Show)";
                AppLogger.getInstance().programInfo.ContentType = programData.category.contains("movies") ? "Live - Catchup (Movie)" : "Live - Catchup (Show)";
            }
        }
        if (programData != null) {
            RecordingUtils.INSTANCE.getClass();
            if (RecordingUtils.isAiring(programData) && str == "startover") {
                AppLogger.getInstance().contentInfo.ContentType = programData.category.contains("movies") ? "Live - StartOver (Movie)" : "Live - StartOver (Show)";
                AppLogger.getInstance().programInfo.ContentType = programData.category.contains("movies") ? "Live - StartOver (Movie)" : "Live - StartOver (Show)";
            }
        }
        // A program that is not airing is logged as plain catch-up whatever its tag. An airing
        // program with an empty tag keeps whatever ContentType the logger already held.
        if (programData != null) {
            RecordingUtils.INSTANCE.getClass();
            if (!RecordingUtils.isAiring(programData)) {
                AppLogger.getInstance().contentInfo.ContentType = programData.category.contains("movies") ? "Catchup (Movie)" : "Catchup (Show)";
                AppLogger.getInstance().programInfo.ContentType = programData.category.contains("movies") ? "Catchup (Movie)" : "Catchup (Show)";
            }
        }
        AppLogger.getInstance().playbackInfo.update(this.playbackTracker);
    }

    @Override // app.harmonic.RecordingPlayer, app.player2.BasePlayer
    public final void postEndOfMedia() {
        EpgProgramEntry epgProgramEntry;
        // Runs before super.postEndOfMedia, so RecordingPlayer's end-of-media recent, which needs
        // recentAddPending, is skipped. If catchupProgram is null the flag stays set, and
        // RecordingPlayer posts a recording recent instead.
        if (this.ready && this.recentAddPending && (epgProgramEntry = this.catchupProgram) != null) {
            AppLogger.getInstance().log("a", "Add recents for Catchup player on EOM.");
            this.recentAddPending = false;
            // Reports the whole program duration as the watched position.
            RecentsHelper.addCatchupRecent(epgProgramEntry, this.recording2, epgProgramEntry.program.duration, this.startoverEnabled);
        }
        super.postEndOfMedia();
    }
}
