/*
 * Handles the two buttons of a playback error dialog shown by a BackgroundPlaybackFragment. Cancel
 * navigates back. Retry either restarts the pending content at the current position, or re-reports
 * the stored error through owner.handlePlaybackError with the retry count reset, passing itself so
 * the new dialog uses the same callbacks. Both paths clear the fragment's active dialog at the
 * end.
 */
package app.playback5;

import app.error.ErrorDialog;
import app.playback.PlaybackSessionModel;
import app.player2.ContentProgress;
import app.ui.DispatchRunnable;

public final class ErrorRetryListener implements ErrorDialog.ErrorDialogCallback {
   public final BackgroundPlaybackFragment.PlaybackCallback owner;
   /**
    * sequence, message and title are kept only so that a retry without pending content can repeat
    * the same error report.
    */
   public final long sequence;
   public final CharSequence message;
   public final String title;

   public ErrorRetryListener(BackgroundPlaybackFragment.PlaybackCallback owner, long sequence, CharSequence message, String title) {
      this.owner = owner;
      this.sequence = sequence;
      this.message = message;
      this.title = title;
   }

   @Override
   public final void onCancel() {
      BackgroundPlaybackFragment.PlaybackCallback owner = this.owner;
      // Navigation goes back before the dialog reference is cleared.
      owner.getFragment().getNavigator().goBack(false);
      owner.getFragment().setActiveDialog(null);
   }

   @Override
   public final void onRetry() {
      BackgroundPlaybackFragment.PlaybackCallback owner = this.owner;
      PlaybackSessionModel pending = owner.getFragment().getPendingContent();
      if (pending != null) {
         BackgroundPlaybackFragment fragment = owner.getFragment();
         PlaybackHelper helper = new PlaybackHelper(fragment.getNavigator(), fragment.getMainController());
         // A paused session restarts its programme content; otherwise the channel content is used.
         ContentProgress request = new ContentProgress(pending.paused ? pending.programContent : pending.channelContent);
         request.enabled = true;
         BackgroundPlaybackFragment current = owner.getFragment();
         // The fragment position is in milliseconds and is converted to seconds by integer
         // division, for example 95500 becomes 95 and the remainder is dropped.
         request.resumePosition = current.getPlaybackPosition() / 1000L;
         request.autoResume = true;
         helper.startPlayback(request);
         // After the start is subscribed, a DispatchRunnable with selector 17 is posted to the
         // fragment's main handler.
         current.getMainHandler().post(new DispatchRunnable(current, 17));
      } else {
         // The counter is reset before re-reporting, so the repeated error starts counting from
         // zero again.
         owner.retryCount = 0;
         CharSequence message = this.message;
         String title = this.title;
         owner.handlePlaybackError(this.sequence, message, title, this);
      }
      owner.getFragment().setActiveDialog(null);
   }
}
