/*
 * Holds the home fragment together with its media controller, state listener, network manager, and
 * the pending stop timer that PlaybackStateListener2 starts and cancels.
 */
package app.playback5

import android.support.v4.media.session.MediaControllerCompat
import app.home.HomeFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.NetworkManager
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver

class PlaybackSession(val presenter: HomeFragment) {
    var mediaController: MediaControllerCompat? = null
    var stateListener: PlaybackStateListener2? = null
    val networkManager: NetworkManager = AppManager.dependencies.getNetworkManager()
    var stopTimer: CallbackCompletableObserver? = null

    /**
     * Disposes the timer if one exists. The field still holds the disposed observer afterwards.
     */
    fun cancelStopTimer() {
        val timer = stopTimer
        if (timer != null) {
            DisposableHelper.dispose(timer)
        }
    }
}
