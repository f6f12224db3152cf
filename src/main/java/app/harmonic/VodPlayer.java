/*
 * Player for on-demand items, built around the VideoOnDemandData taken from the session content.
 * It keeps no pending flag: every stop that passes the login, error, finished and ready checks
 * posts a recent at the current media time. Every end of media when ready posts one at the full
 * duration. Positions are plain media time, and the logger's content and program info are
 * refreshed from the item on resume, release and stats reset.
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
import com.symerex.client.rest.data.VideoOnDemandData;

import app.media3.PlaybackParams;
import app.player2.BasePlayer;

public final class VodPlayer extends BasePlayer {
    public final VideoOnDemandData vod;

    public VodPlayer(PlaybackSession playbackSession, Context context, Activity activity, PlaybackParams playbackParams, StreamSessionManager streamSessionManager, String str) {
        super(playbackSession, context, activity, playbackParams, streamSessionManager, str);
        // The stop and end-of-media paths check this for null before posting a recent.
        this.vod = playbackSession.currentSession.getContent().vod;
    }

    @Override // app.player2.BasePlayer
    public final void stopPlayback2() {
        AppLogger.getInstance().log("m", "stop PlaybackInstance: {}", this.player);
        if (this.player != null && this.loginController.getLoginStatus() == LoginStatus.LoggedIn) {
            // Stored whenever a player exists and the user is logged in, even if no recent
            // follows; negative media times become 0.
            this.startPosition = Math.max(0L, getMediaTime2());
            if (!this.playbackError && !this.finished) {
                AppLogger.getInstance().log("m", "Recents Add VOD");
                if (this.ready && this.vod != null && this.player != null) {
                    // The recent position is the raw media time, with no offset subtracted.
                    long mediaTime2 = getMediaTime2();
                    RecentsHelper.logRecent("Add recents for vod");
                    RecentsHelper.postRecents(RecentsHelper.buildRecents(ContentDataMapper.fromVod(this.vod), mediaTime2, false));
                }
            }
        }
        super.stopPlayback2();
    }

    @Override // app.player2.BasePlayer
    public final long getPlaybackPosition() {
        return getMediaTime2();
    }

    @Override // app.player2.BasePlayer
    public final String getSkuId() {
        return this.vod.id;
    }

    @Override // app.player2.BasePlayer
    public final void onResumed() {
        // The retry handler gets the VOD media type, the current media time and the item's
        // duration.
        this.retryHandler.start(MediaConstants.MEDIA_TYPE.VOD, getMediaTime2(), this.vod.duration);
        synchronized (AppLogger.getInstance()) {
            AppLogger.getInstance().programInfo.update(this.vod, null);
            AppLogger.getInstance().playbackInfo.update(this.playbackTracker);
            AppLogger.getInstance().log("m", "Log video start for on demand item named {}", this.vod.name);
            AppLogger.getInstance().logEvent(new PlaybackStartedEvent("NA", this.pcdQueryId));
        }
    }

    @Override // app.player2.BasePlayer
    public final void postEndOfMedia() {
        VideoOnDemandData videoOnDemandData;
        // Base handling runs first; the recent then reports the item's full duration as the
        // watched position.
        super.postEndOfMedia();
        if (this.ready && (videoOnDemandData = this.vod) != null) {
            long duration = videoOnDemandData.duration;
            RecentsHelper.logRecent("Add recents for vod");
            RecentsHelper.postRecents(RecentsHelper.buildRecents(ContentDataMapper.fromVod(videoOnDemandData), duration, false));
        }
    }

    @Override // app.player2.BasePlayer
    public final void releaseSession() {
        // Program fields are cleared and the item's info is logged before the base release.
        this.epgProgram = null;
        this.programData = null;
        AppLogger.getInstance().log("m", "onStopped()");
        AppLogger.getInstance().contentInfo.update(this.vod, null);
        AppLogger.getInstance().programInfo.update(this.vod, null);
        super.releaseSession();
    }

    @Override // app.player2.BasePlayer
    public final void resetMediaStats() {
        super.resetMediaStats();
        // While an ad plays, the logged content and program info are left untouched.
        if (!this.adPlaying) {
            AppLogger.getInstance().contentInfo.update(this.vod, null);
            AppLogger.getInstance().programInfo.update(this.vod, null);
        }
    }
}
