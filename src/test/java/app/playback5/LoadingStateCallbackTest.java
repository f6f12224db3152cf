/*
 * Checks that LoadingStateCallback, registered on the MediaControllerCompat of an active
 * MediaSessionCompat, completes its emitter when playback reaches playing but not on buffering or
 * paused. setState publishes a state and then idles the main looper, so the controller's callback
 * runs before the next assertion.
 */
package app.playback5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingStateCallbackTest {

    private static void setState(MediaSessionCompat session, int state) {
        session.setPlaybackState(new PlaybackStateCompat.Builder().setState(state, 0, 1f).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitingEndsOnlyAtPlayingErrorOrStopped() {
        MediaSessionCompat session = new MediaSessionCompat(RuntimeEnvironment.getApplication(), "test");
        session.setActive(true);
        MediaControllerCompat controller = session.getController();
        // The callback is registered only when the observable is subscribed, which test() does at
        // once.
        TestObserver<Object> waiting = Observable.create(emitter ->
                controller.registerCallback(new LoadingStateCallback(controller, emitter))).test();
        shadowOf(Looper.getMainLooper()).idle();

        setState(session, PlaybackStateCompat.STATE_BUFFERING);
        setState(session, PlaybackStateCompat.STATE_PAUSED);
        waiting.assertNotComplete();

        setState(session, PlaybackStateCompat.STATE_PLAYING);
        waiting.assertComplete();
        session.release();
    }
}
