/*
 * Shows the emergency alert screen with a title, a positive button and a negative button that
 * appears only when a channel has been set. Building the view also starts a one-shot timer that
 * calls dismissAlert after the configured number of seconds. dismissAlert completes the stream
 * held by alertSink, tells uiInterface to dismiss, and cancels the timer. onResume stores alertId
 * in preferences, and the channel and completion properties read and write the same fields as
 * epgState and alertSink.
 */
package app.alerts

import alert.ActionClickListener
import alert.ClickDispatcher
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.browse.CallbackDispatcher
import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.core.ObservableEmitter as SingleEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.scheduler.AndroidSchedulers
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences
import java.util.concurrent.TimeUnit

class EanAlertFragment : PlaybackBaseFragment() {
    var alertId: String? = null
    var alertSink: CallbackDispatcher? = null
    /**
     * This value is read once, when the fragment is constructed, and the timer in onCreateView
     * treats it as a number of seconds.
     */
    val autoDismissDuration: Long =
        AppManager.dependencies.getClientConfig().getLong("emergency_alert_auto_dismiss_duration")
    /**
     * This is checked only in onCreateView, so it must be set before the view is built for the
     * negative button to appear.
     */
    var epgState: Channel? = null
    /**
     * This handle is kept so the pending auto-dismiss can be cancelled when the view is destroyed
     * or the alert is dismissed early.
     */
    var timerDisposable: Disposable? = null

    override fun getTitle(): String {
        return "EAN"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
            savedInstanceState: Bundle?

    ):View{
        val view = inflater.inflate(R.layout.fragment_ean_alert, container, false)

        val title = view.findViewById<TextView>(R.id.alert_title)
        title.text = getString(R.string.eas_alert_title)

        val positiveButton = view.findViewById<Button>(R.id.positive_button)
        val negativeButton = view.findViewById<Button>(R.id.negative_button)

        // The cast to LinearLayout.LayoutParams below means the button row itself must sit inside
        // a LinearLayout.
        val parent = positiveButton.parent as LinearLayout
        // With no channel, only the positive button is left, so the row is centered in its parent.
        if (this.epgState == null) {
            negativeButton.visibility = View.GONE
            val parentLayoutParams = parent.layoutParams as LinearLayout.LayoutParams
            parentLayoutParams.gravity = Gravity.CENTER
            parent.setLayoutParams(parentLayoutParams)
        } else {
            negativeButton.visibility = View.VISIBLE
        }


        positiveButton.requestFocus()
        positiveButton.setOnClickListener(ClickDispatcher(this, 1))
        negativeButton.setOnClickListener(ActionClickListener(this, 1))

        // The timer emits once after autoDismissDuration seconds and is observed on the main
        // thread because dismissAlert touches the UI. For example, a value of 30 dismisses the
        // alert after 30 s unless the timer is disposed first.
        timerDisposable = Observable2.timer(autoDismissDuration, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dismissAlert() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops the timer so dismissAlert cannot run after the view is gone.
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        timerDisposable = null
    }

    override fun onResume() {
        super.onResume()
        val prefs: AppPreferences = AppManager.dependencies.getAppPreferences()
        prefs.editor.putString("last_ean_alert_id", alertId).apply()
    }

    /**
     * The cast requires alertSink's target to be an Rx ObservableEmitter, and completing it ends
     * that stream. Disposing the timer afterwards stops a second dismissal after a manual one.
     */
    fun dismissAlert() {
        AppLogger.getInstance().info("EANAlertRenderer", "Dismiss EAN Alert")
        if (alertSink != null) {
            (alertSink!!.target as SingleEmitter<*>).onComplete()
        }
        uiInterface?.onDismiss(true)
        if (timerDisposable != null) {
            timerDisposable!!.dispose()
        }
        timerDisposable = null
    }

    // The alert as the EAN listener's renderer fills it (EanAlertSubscriber).

    /** The channel the alert's tune button force-tunes to (the same as [epgState]). */
    var channel: Channel?
        get() = epgState
        set(value) {
            epgState = value
        }

    /** Completes the alert's stream when the alert is dismissed (the same as [alertSink]). */
    var completion: CallbackDispatcher?
        get() = alertSink
        set(value) {
            alertSink = value
        }

    companion object {
        const val DEFAULT_FLAG2 = 0
    }
}
