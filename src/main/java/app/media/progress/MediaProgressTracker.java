/*
 * Tracks how far a media item has played by waking up near the next progress mark instead of
 * polling at a fixed rate. start resets the logger's media stats and, when a player session
 * exists, both of that player's stats records, then records the start position. It also refills
 * five false milestone flags, cancels any pending check and schedules a new one. Each check is the
 * shared progressRunnable posted on a Handler bound to the main looper. markMilestonesUpTo and
 * isMilestoneReached write and read the flags.
 */
package app.media.progress;

import app.di.ActionDispatcher;

import app.ui.DispatchRunnable;

import app.player2.BasePlayer;

import app.media.session3.PlaybackSession;


import android.os.Handler;
import android.os.Looper;

import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import java.util.ArrayList;

public final class MediaProgressTracker {

    public final ActionDispatcher player;
    public final Handler handler;
    /**
     * Holds five Boolean flags after start and is empty until then, so an index lookup before the
     * first start throws IndexOutOfBoundsException.
     */
    public final ArrayList progressMilestones = new ArrayList();
    public final DispatchRunnable progressRunnable = new DispatchRunnable(this, 4);
    public MediaConstants.MEDIA_TYPE mediaType;
    /**
     * Combined with the player position to get a percentage. A value of zero or less makes every
     * non-live check fall back to the 1000 ms default.
     */
    public long duration;

    public MediaProgressTracker(ActionDispatcher player) {
        this.player = player;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void start(MediaConstants.MEDIA_TYPE mediaType, long startPosition, long duration) {
        this.mediaType = mediaType;
        this.duration = duration;
        AppLogger.getInstance().mediaStats.resetMediaStatsInfo();
        PlaybackSession session3 = app.media.PlaybackSession.getInstance().getSession();
        if (session3 != null && session3.player != null) {
            session3.player.primaryStats.resetMediaStatsInfo();
            session3.player.secondaryStats.resetMediaStatsInfo();
            session3.player.primaryStats.VideoLastPosition = String.valueOf(0);
            session3.player.secondaryStats.VideoLastPosition = String.valueOf(0);
            session3.player.primaryStats.VideoStartPosition = String.valueOf(startPosition);
            session3.player.secondaryStats.VideoStartPosition = String.valueOf(startPosition);
            session3.player.secondaryStats.updateMediaStartedTimestamp();
        }
        AppLogger.getInstance().mediaStats.VideoLastPosition = String.valueOf(0);
        AppLogger.getInstance().mediaStats.VideoStartPosition = String.valueOf(startPosition);
        AppLogger.getInstance().mediaStats.updateMediaStartedTimestamp();
        this.progressMilestones.clear();
        for (int i = 0; i < 5; i++) {
            this.progressMilestones.add(i, Boolean.FALSE);
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Removing the pending runnable first means a restart leaves only the newly scheduled
            // check posted.
            handler.removeCallbacks(this.progressRunnable);
        }
        scheduleNextCheck();
    }

    /**
     * Unboxes the stored flag; valid indexes are 0 to 4 once start has run.
     */
    public final boolean isMilestoneReached(int index) {
        return (Boolean) this.progressMilestones.get(index);
    }

    // Posts the next check for the moment playback reaches the next 25/50/75/95/100% mark.
    public final void scheduleNextCheck() {
        long delay = 1000;
        if (this.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            // Live media skips the percentage math entirely and always waits 900000 ms.
            delay = 900000;
        } else {
            ActionDispatcher actionDispatcher = this.player;
            if (actionDispatcher != null && this.duration > 0) {
                long position = ((BasePlayer) actionDispatcher.payload).getMediaTime2();
                long duration = this.duration;
                // Integer division truncates the percentage. For example, position 90 of duration
                // 600 gives 15, and the 25 branch then sets delay to 600*1000*10/100 = 60000 ms.
                // The factor 1000 treats duration as seconds against the millisecond delay.
                int percentage = (int) ((100 * position) / duration);
                if (percentage <= 25) {
                    // When playback sits exactly on a mark, the delay stays at the 1000 ms
                    // default.
                    if (percentage != 25) {
                        delay = (duration * 1000 * (25 - percentage)) / 100;
                    }
                } else if (percentage <= 50) {
                    if (percentage != 50) {
                        delay = (duration * 1000 * (50 - percentage)) / 100;
                    }
                } else if (percentage <= 75) {
                    if (percentage != 75) {
                        delay = (duration * 1000 * (75 - percentage)) / 100;
                    }
                } else if (percentage <= 95) {
                    if (percentage != 95) {
                        delay = (duration * 1000 * (95 - percentage)) / 100;
                    }
                } else if (percentage <= 100) {
                    if (percentage != 100) {
                        delay = (duration * 1000 * (100 - percentage)) / 100;
                    } else {
                        // At exactly 100 the next check comes after 100 ms. A percentage above 100
                        // matches no branch and keeps 1000 ms.
                        delay = 100;
                    }
                }
            }
        }
        this.handler.postDelayed(this.progressRunnable, delay);
    }

    /**
     * Recursively sets the flags from index down to 0, so markMilestonesUpTo(2) marks flags 2, 1
     * and 0. The index must be below the list size of five.
     */
    public final void markMilestonesUpTo(int index) {
        this.progressMilestones.set(index, Boolean.TRUE);
        if (index > 0) {
            markMilestonesUpTo(index - 1);
        }
    }
}
