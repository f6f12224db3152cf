/*
 * Action whose behaviour is chosen by an action code. Code 0 is created by
 * PlaybackHelper.prepareStart when the same stream is already running: it seeks or resumes, then
 * refreshes the reporter's browse controller. Every other code notifies a recording callback that
 * the action was cancelled.
 */
package app.playback5;

import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.media.PlaybackSession;
import app.playback.PlaybackSessionModel;
import app.playback2.PlaybackControlsPresenter;
import app.player2.ContentProgress;
import app.screens.ContentSource;
import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingActionBase;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.profile.CallbackAdapter;
import com.symerex.client.connect.tv.BrowseController;

public final class PlaybackTask implements io.reactivex.rxjava3.functions.Action {
   /**
    * Code 0 expects a PlaybackHelper target and a ContentProgress argument; any other code expects
    * a RecordingActionHandler and a RecordingResultCallback.
    */
   public final int action;
   public final Object target;
   public final Object argument;

   public PlaybackTask(int action, Object target, Object argument) {
      this.action = action;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final void run() {
      Object argument = this.argument;
      Object target = this.target;
      switch (this.action) {
         case 0:
            {
               PlaybackHelper helper = (PlaybackHelper) target;
               // -1 is the "no resume position" marker set by buildStartCompletable; such requests
               // seek to the programme's elapsed time, and all others just resume with play.
               if (((ContentProgress) argument).resumePosition == -1L) {
                  Handler handler = PlaybackControlsPresenter.mainHandler;
                  app.media.session3.PlaybackSession session = PlaybackSession.getInstance().getSession();
                  MediaControllerCompat.TransportControls controls = null;
                  MediaControllerCompat controller;
                  if (session != null) {
                     controller = session.mediaController;
                  } else {
                     controller = null;
                  }
                  PlaybackSessionModel state;
                  // The player state is read only when a session exists.
                  if (session != null) {
                     state = PlaybackSession.getInstance().getPlayerState();
                  } else {
                     state = null;
                  }
                  if (controller != null) {
                     controls = controller.getTransportControls();
                  }
                  // Non-null controls imply a non-null controller, so the controller is used below
                  // without another check.
                  if (controls != null) {
                     Long elapsed = PlaybackControlsPresenter.PlaybackTimeHelper.getProgramElapsedMillis(state, controller);
                     if (state != null) {
                        PlaybackStateCompat playbackState = controller.getPlaybackState();
                        // The seek happens only when the state's action mask includes
                        // ACTION_SEEK_TO and an elapsed time is known; with that bit missing,
                        // nothing is done.
                        if (playbackState != null && (playbackState.getActions() & PlaybackStateCompat.ACTION_SEEK_TO) == PlaybackStateCompat.ACTION_SEEK_TO && elapsed != null) {
                           controls.seekTo(elapsed);
                        }
                     }
                  }
               } else {
                  // prepareStart creates this task only after finding a non-null session, which
                  // this branch relies on.
                  PlaybackSession.getInstance().getSession().mediaController.getTransportControls().play();
               }
               CallbackAdapter reporter = helper.reporter;
               // The refresh runs on both branches; the reporter's target must be a
               // BrowseController.
               if (reporter != null) {
                  ((BrowseController) (ContentSource) reporter.target).refresh();
               }
               return;
            }
         default:
            {
               RecordingActionBase presenter = ((RecordingActionHandler) target).presenter;
               RecordingResultCallback callback = (RecordingResultCallback) argument;
               // Only the cancellation is signalled; the recording action itself is not run.
               RecordingActionBase.notifyCancelled(callback);
               return;
            }
      }
   }
}
