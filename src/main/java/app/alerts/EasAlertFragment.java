/*
 * Shows an emergency alert screen with its message, optional audio, and a dismissal after a
 * configured number of seconds. EasAlertSubscriber sets alertInfo and subscription before the
 * fragment is presented. onStart mutes or pauses other playback, then plays the audio file if
 * there is one, and afterwards schedules the auto-dismiss. onStop cancels pending work, stops the
 * audio and unregisters the media callback. onDestroyView does the same cleanup once and completes
 * the stream that presented the alert. onResume records the alert id as the last one shown.
 */
package app.alerts;

import alert.ActionDispatcher;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Action;
import app.browse.CallbackDispatcher;
import app.browse.CallbackDispatcher2;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.media.PlaybackSession;
import mediacontrol.MediaControllerCallback;
import app.media.session3.MediaControls;
import app.scheduler.AndroidSchedulers;
import app.screens.PlaybackBaseFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.util.AppPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AsyncPlayer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.reactivex.rxjava3.internal.operators.completable.CompletableAndThenCompletable;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class EasAlertFragment extends PlaybackBaseFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Created in onStart only when the alert has an audio file. Its asyncPlayer is stopped in
     * onStop and onDestroyView.
     */
    public MobiMediaSession player;
    /**
     * Uptime in whole seconds, taken at onStart. scheduleAutoDismiss subtracts it to find how much
     * of the dismiss duration is left.
     */
    public long startTime;
    /**
     * Wraps the emitter of the Observable that presented this screen. onDestroyView casts its
     * target back to ObservableEmitter and completes it.
     */
    public CallbackDispatcher subscription;
    /**
     * Bound in onCreateView. onStart writes the alert message into it, so the view must exist
     * before onStart.
     */
    public TextView messageView = null;
    /**
     * onStart tolerates null and then shows nothing. onResume reads alertId without a check, so
     * this must be set before the fragment resumes.
     */
    public AlertAudioInfo alertInfo = null;
    /**
     * Taken from the PlaybackSession singleton in onStart and may be null. The playback-state
     * reads check for null first.
     */
    public MediaControllerCompat mediaController = null;
    /**
     * Non-null only when onStart registered a callback. onStop and onDestroyView unregister it
     * when it is set.
     */
    public MediaControllerCallback mediaCallback = null;
    /**
     * Seconds, read once per instance from the app config. onStart multiplies it by 1000 to get
     * milliseconds.
     */
    public final int autoDismissDuration = AppManager.dependencies.getConfig().getInt("emergency_alert_auto_dismiss_duration");
    /**
     * Makes onDestroyView's cleanup and the emitter completion run at most once per instance.
     */
    public boolean dismissed = false;
    /**
     * Holds the playback hold and the auto-dismiss subscriptions. clear() in onStop cancels them
     * but keeps the container usable, so a later onStart can add new ones.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    // Dismisses once the configured duration has passed since onStart, or right away when expired.
    public final void scheduleAutoDismiss(boolean isExpired) {
        Completable obtain;
        // onStart passes true once its audio branch has finished, including when the file could
        // not be opened. In that case dismissal is immediate. It passes false when there was no
        // file, and only then is the remaining time waited here.
        if (!isExpired) {
            // Both terms are uptime seconds. With a 30 s duration, starting 12 s ago leaves an 18
            // s timer. Starting 40 s ago gives max(0, -10) = 0, which fires at once.
            long elapsedSeconds = (SystemClock.uptimeMillis() / 1000) - this.startTime;
            obtain = Observable.timer(Math.max(0L, this.autoDismissDuration - elapsedSeconds), TimeUnit.SECONDS).ignoreElements();
        } else {
            obtain = io.reactivex.rxjava3.core.Completable.complete();
        }
        // The completion runs on the main thread and does nothing if uiInterface is null by then.
        // Adding to disposables lets onStop cancel a pending dismiss.
        this.disposables.add(obtain.observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> { if (uiInterface != null) uiInterface.onDismiss(true); }).subscribe());
    }

    /**
     * Reverses onStart's handling of other playback. A live channel is unmuted; otherwise playback
     * found in STATE_PAUSED is resumed.
     */
    public final void pauseMediaIfPlaying() {
        if (MediaErrorUtils.isLiveChannelPlaying()) {
            MediaControls.setMute(this.mediaController, false);
        } else {
            MediaControllerCompat mediaControllerCompat = this.mediaController;
            if (mediaControllerCompat != null && mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                this.mediaController.getTransportControls().play();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(2131624288, viewGroup, false);
        this.messageView = (TextView) inflate.findViewById(R.id.eas_alert_msg);
        Button button = (Button) inflate.findViewById(R.id.eas_alert_btn_ok);
        // Gives the OK button focus, so it receives key input first.
        button.requestFocus();
        button.setOnClickListener(new ViewClickHandler(this, 0));
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // After the first run dismissed is true, so later calls neither stop audio again nor
        // complete the emitter a second time.
        if (this.dismissed) {
            return;
        }
        this.dismissed = true;
        MobiMediaSession mobiMediaSession = this.player;
        if (mobiMediaSession != null) {
            mobiMediaSession.asyncPlayer.stop();
        }
        // Completing the emitter ends the Observable that EasAlertSubscriber created. Its
        // subscriber is told the alert screen is gone.
        CallbackDispatcher spec = this.subscription;
        if (spec != null) {
            ((ObservableEmitter) spec.target).onComplete();
        }
        MediaControllerCompat controller = this.mediaController;
        if (controller != null && this.mediaCallback != null) {
            controller.unregisterCallback(this.mediaCallback);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Saves the shown alert's id under last_eas_alert_id. SharedPreferences.apply() commits in
        // memory and writes to disk asynchronously.
        AppPreferences preferences = AppManager.dependencies.getPreferences();
        String alertId = this.alertInfo.alertId;
        SharedPreferences.Editor editor = preferences.editor;
        editor.putString("last_eas_alert_id", alertId);
        editor.apply();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Uses uptime rather than wall-clock time, so changing the device clock does not shift the
        // auto-dismiss timer.
        this.startTime = SystemClock.uptimeMillis() / 1000;
        this.mediaController = PlaybackSession.getInstance().getMediaController();
        MediaControllerCompat mediaControllerCompat = this.mediaController;
        // The callback is registered only when the state is not STATE_PLAYING. It is also stored in
        // the static MediaControls.callback, and its Handler delivers events on the main thread.
        if (mediaControllerCompat != null && mediaControllerCompat.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat controller = this.mediaController;
            controller.registerCallback(MediaControls.callback = new MediaControllerCallback(requireActivity().getSupportFragmentManager()), new Handler(Looper.getMainLooper()));
            this.mediaCallback = MediaControls.callback;
        }
        // A live channel is muted rather than paused. Other media is paused only while playing or
        // buffering, and pauseMediaIfPlaying undoes both branches.
        if (MediaErrorUtils.isLiveChannelPlaying()) {
            MediaControls.setMute(this.mediaController, true);
        } else {
            MediaControllerCompat mediaControllerCompat2 = this.mediaController;
            if (mediaControllerCompat2 != null && (mediaControllerCompat2.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || this.mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                this.mediaController.getTransportControls().pause();
            }
        }
        // Without alertInfo there is no text, no audio and no auto-dismiss, because nothing below
        // is subscribed.
        if (this.alertInfo != null) {
            this.messageView.setText(this.alertInfo.message);
        }
        AlertAudioInfo info = this.alertInfo;
        if (info != null) {
            Observable m;
            // With no file, false is emitted, so scheduleAutoDismiss waits out the rest of the
            // configured duration.
            if (info.file == null) {
                m = Observable.just(Boolean.FALSE);
            } else {
                this.player = new MobiMediaSession();
                MobiMediaSession playAlertAudio = this.player;
                Context context = getContext();
                File fileToPlay = this.alertInfo.file;
                AppLogger.get().log("WAVPlayer", "playWAVFile - {}", fileToPlay.getName());
                // A throwaway MediaPlayer is created only to read the file's duration and is
                // released at once. MediaPlayer.create returns null when the file cannot be
                // opened, which skips playback.
                MediaPlayer create = MediaPlayer.create(context, Uri.parse(fileToPlay.getAbsolutePath()));
                Completable obtain;
                if (create != null) {
                    long duration = create.getDuration();
                    create.release();
                    AppLogger.get().log("WAVPlayer", "duration = {}", duration);
                    // The hold is the longer of the audio length and the configured duration. For
                    // example, 12000 ms of audio with a 30 s setting holds 30000 ms, while 45000
                    // ms of audio holds 45000 ms.
                    long max = Math.max(duration, AppManager.dependencies.getConfig().getInt("emergency_alert_auto_dismiss_duration") * 1000L);
                    if (duration > 0) {
                        // The observable built from ActionDispatcher with the player, context and
                        // file is reduced to its completion. Only then does a max-millisecond
                        // timer on the computation scheduler run.
                        Completable playback = Observable.create(new ActionDispatcher(playAlertAudio, context, fileToPlay, 1))
                                .ignoreElements().andThen(Completable.timer(max, TimeUnit.MILLISECONDS, Schedulers.computation()));
                        // onErrorComplete turns any error from the playback observable or the
                        // timer into completion. This way the stop action and the TRUE emission
                        // still happen.
                        Completable guarded = playback.onErrorComplete();
                        AsyncPlayer asyncPlayer = playAlertAudio.asyncPlayer;
                        Objects.requireNonNull(asyncPlayer);
                        // The method reference binds this AsyncPlayer instance now. The stop runs
                        // only after the guarded chain completes.
                        Action stopAction = asyncPlayer::stop;
                        obtain = guarded.andThen(Completable.fromAction(stopAction));
                    } else {
                        obtain = io.reactivex.rxjava3.core.Completable.complete();
                    }
                } else {
                    // A file that cannot be opened also completes at once, without playing.
                    obtain = io.reactivex.rxjava3.core.Completable.complete();
                }
                // Every file branch ends by emitting TRUE, so scheduleAutoDismiss dismisses right
                // after the hold.
                m = obtain.andThen(Observable.just(Boolean.TRUE));
            }
            // Results arrive on the main thread, and errors go to CallbackDispatcher2 with this
            // fragment and selector 5. Registering the subscription in disposables lets onStop
            // cancel the hold.
            this.disposables.add(m.observeOn(AndroidSchedulers.mainThread()).subscribe(played -> scheduleAutoDismiss((Boolean) played), new CallbackDispatcher2(this, 5)));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Disposing the chain skips its trailing stop action. That is why the audio is stopped
        // explicitly right after.
        this.disposables.clear();
        if (this.player != null) {
            this.player.asyncPlayer.stop();
        }
        MediaControllerCompat controller = this.mediaController;
        if (controller != null && this.mediaCallback != null) {
            controller.unregisterCallback(this.mediaCallback);
        }
    }

    @Override
    public final String getTitle() {
        return "EAS";
    }

    /**
     * Hides the alert at once when the user confirms it (OK); the screen is popped right after,
     * which stops its audio (onStop) and ends its stream (onDestroyView).
     */
    public final void hideOverlay() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
