package app.playback5;

import android.support.v4.media.session.MediaControllerCompat;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

/**
 * The standby screen's own countdown ("standby_ui_timeout_sec"): when nobody pressed continue in
 * time, playback stops (the screen stays until the user answers it). {@code kind} 0 is the
 * standby screen's countdown, the only one there is.
 */
public final class StandbyTimeoutObserver extends DisposableSingleObserver<Long> {
    private final StandbyFragment fragment;
    private final int kind;

    public StandbyTimeoutObserver(StandbyFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Long tick) {
        AppLogger.getInstance().debug("J", "standby timed out ({}), stopping playback", kind);
        MediaControllerCompat controller = fragment.mMediaController;
        if (controller != null) {
            controller.getTransportControls().stop();
        }
    }

    @Override
    public void onError(Throwable error) {
        AppLogger.getInstance().error("J", "standby countdown failed: {}", error);
    }
}
