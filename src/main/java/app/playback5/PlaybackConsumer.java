/*
 * Rx consumer for two BackgroundPlaybackFragment signals, chosen by kind, with the emitted value
 * ignored. Kind 0 reports a buffering timeout as a network error. Every other kind re-checks the
 * current channel and resets playback when there is no content, when out-of-home restrictions
 * apply, or when the artwork view is visible.
 */
package app.playback5;

import android.view.View;

import app.alerts.ParentalFlags;
import app.media.PlaybackSession;
import app.media.session3.PlayerSession;
import app.playback.PlaybackSessionModel;
import app.player2.BasePlayer;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.media.MediaPlaybackHelper;
import com.symerex.client.connect.core.util.ClientUtils;

public final class PlaybackConsumer implements io.reactivex.rxjava3.functions.Consumer {
   public final int kind;
   public final BackgroundPlaybackFragment owner;

   public PlaybackConsumer(BackgroundPlaybackFragment owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void accept(Object o) {
      switch (this.kind) {
         // Only 0 means timeout; every other kind value falls to the default branch.
         case 0:
            {
               BackgroundPlaybackFragment owner = this.owner;
               AppLogger.getLogger().logError("BackgroundPlaybackFragment", "Buffering for longer than 15 seconds");
               // The error is raised with code 826 and the same text that was logged.
               owner.showNetworkTimeoutError(826, "Buffering for longer than 15 seconds");
               return;
            }
         default:
            {
               BackgroundPlaybackFragment owner = this.owner;
               PlaybackSessionModel state = owner.getCurrentContent();
               ContentData content;
               // A null session model yields null content, which leads straight to a reset.
               if (state != null) {
                  content = state.channelContent;
               } else {
                  content = null;
               }
               if (content == null) {
                  owner.resetPlaybackState();
               } else if (ClientUtils.isUserOutOfHome() && (!content.isChannel() || content.restrictedInHome)
                     && !MediaPlaybackHelper.isContentPlayable(content) || ParentalFlags.skipChecks) {
                  AppLogger.getLogger().log("BackgroundPlaybackFragment", "User Out of Home, Video stopped");
                  MediaStats stats = AppLogger.getLogger().mediaStats;
                  MediaStats.EndReason reason = MediaStats.EndReason.SYSTEM_INTERRUPT;
                  // The end reason is written both to the global media stats and, below, to the
                  // current player's session stats, so both report outofhome_restrictions.
                  stats.setEndReason(reason, "outofhome_restrictions");
                  PlayerSession session = PlaybackSession.getInstance().getSession();
                  if (session != null) {
                     BasePlayer player = session.player;
                     if (player != null) {
                        player.sessionStats.setEndReason(reason, "outofhome_restrictions");
                     }
                  }
                  owner.resetPlaybackState();
               } else {
                  View artworkView = owner.artworkView;
                  // 0 is View.VISIBLE; the reset happens only while the artwork view is shown, and
                  // otherwise playback is left alone.
                  if (artworkView != null && artworkView.getVisibility() == 0) {
                     owner.resetPlaybackState();
                  }
               }
               return;
            }
      }
   }
}
