package support

import com.symerex.client.connect.core.RecentsHelper
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Observes one recents post of [RecentsHelper.postRecents]. When the post ends, with an answer or an
 * error, it is no longer pending; the last pending one releases [RecentsHelper.latch], on which
 * waitForRecentsEventToFinish waits before the app goes on.
 */
class RecordingActionHandler : SingleObserver<Any> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(result: Any) {
        finished()
    }

    override fun onError(e: Throwable) {
        AppLogger.getInstance().error(TAG, "Posting recents failed: {}", e.message)
        finished()
    }

    private fun finished() {
        synchronized(RecentsHelper) {
            if (RecentsHelper.pendingUpdates > 0) {
                RecentsHelper.pendingUpdates--
            }
            if (RecentsHelper.pendingUpdates == 0) {
                RecentsHelper.latch?.countDown()
            }
        }
    }

    companion object {
        const val TAG = "RecentsHelper"
    }
}
