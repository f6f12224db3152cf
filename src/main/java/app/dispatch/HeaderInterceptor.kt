package app.dispatch

import alert.AlertDialogBase
import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The VID selection screen's alert subscriber (VidSelectionActivity, its only user, subscribes it to
 * the AlertQueue in onResume): each queued alert is shown over the screen. The screen does not
 * dispose it, so the subscription ends when the screen pauses, and the next resumed screen can take
 * the queue's alerts.
 */
class HeaderInterceptor(private val activity: Activity) : Observer<AlertDialogBase>, Application.ActivityLifecycleCallbacks {

    private var subscription: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        subscription = d
        activity.application.registerActivityLifecycleCallbacks(this)
    }

    override fun onNext(alert: AlertDialogBase) {
        if (!activity.isFinishing) {
            alert.show(activity)
        }
    }

    override fun onError(e: Throwable) {
        end()
    }

    override fun onComplete() {
        end()
    }

    override fun onActivityPaused(paused: Activity) {
        if (paused === activity) {
            end()
        }
    }

    private fun end() {
        activity.application.unregisterActivityLifecycleCallbacks(this)
        subscription?.dispose()
        subscription = null
    }

    override fun onActivityCreated(created: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(started: Activity) {}
    override fun onActivityResumed(resumed: Activity) {}
    override fun onActivityStopped(stopped: Activity) {}
    override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(destroyed: Activity) {}
}
