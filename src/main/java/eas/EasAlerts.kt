package eas

import alert.AlertBuilder
import alert.SimpleAlert
import app.eas.EasPollingScheduler
import app.alerts.EanAlertSupplier
import app.alerts.EasAlertSupplier
import app.playback5.PlaybackHelper
import app.alerts.StatsListener
import app.alerts.TaskFunction
import com.symerex.client.connect.tv.BrowseController
import io.reactivex.rxjava3.functions.Supplier
import routing.ScreenRouter
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.eas.rest.AlertsResponse
import com.symerex.client.connect.core.eas.rest.EAS
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Polls the emergency alert service (EAS) for the alerts in force for the profile's FIPS codes and
 * shows each new one once, as an alert dialog. The poll period is the client config's
 * eas_default_poll_period_secs; it is read again after every answer.
 */
class EasAlerts(
    @JvmField val alertsApi: EAS,
    @JvmField val config: ClientConfig,
    @JvmField val profileManager: ProfileManager
) : EasPollingScheduler() {
    /** Seconds to the next poll (the scheduler's pollDelaySeconds). */
    var pollPeriodSecs: Int
        get() = pollDelaySeconds
        set(value) {
            pollDelaySeconds = value
        }

    init {
        pollPeriodSecs = defaultPollPeriod()
    }

    private var polling: Disposable? = null

    /**
     * Polls for [fipsCodes] at once and then every [pollPeriodSecs], until [stop]. A failed poll is
     * logged and the next one runs as planned.
     */
    fun start(fipsCodes: String) {
        stop()
        var iteration = 0L
        @Suppress("UNCHECKED_CAST")
        polling = Completable.defer { (TaskFunction(2, this, fipsCodes).apply(iteration++) as Completable).andThen(pollEan(fipsCodes)) }
            .repeatWhen { polls -> polls.concatMap { Flowable.timer(pollPeriodSecs.toLong(), TimeUnit.SECONDS) } }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * On the TV main screen the EAN alerts in force are polled with the EAS ones; each goes to the TV's EAN flow
     * (app.alerts.EanAlertSupplier kind 0: an alert not shown yet opens the EAN alert screen, with the force-tune
     * channel of the profile's region).
     */
    private fun pollEan(fipsCodes: String): Completable {
        val tvScreen = ScreenRouter.current ?: return Completable.complete()
        @Suppress("UNCHECKED_CAST")
        return alertsApi.getEanAlerts(fipsCodes).doOnSuccess { response ->
            response.alerts.orEmpty().forEach { Completable.defer(EanAlertSupplier(0, tvHost(tvScreen), it) as Supplier<Completable>).subscribe() }
        }.ignoreElement().onErrorComplete()
    }

    /** The TV's alert host over the TV main screen's screens. */
    private fun tvHost(tvScreen: PlaybackHelper): StatsListener {
        val dependencies = AppManager.dependencies
        return StatsListener(AppManager.getAppContext(), dependencies.restSettingsProvider.get(),
            tvScreen.contentSource as BrowseController, dependencies.getAppPreferences(),
            dependencies.secondaryConnectorProvider.get().httpClient)
    }

    fun stop() {
        polling?.dispose()
        polling = null
    }

    /** After an answer (or an error) the poll period goes back to the configured one. */
    fun resetPollPeriod() {
        pollPeriodSecs = defaultPollPeriod()
    }

    /**
     * The alerts of [response] not shown yet: those after the last one shown (the last shown id is
     * kept in the preferences, as the TV alert screen keeps it), or all of them when it is not
     * among them any more.
     */
    fun newAlerts(response: AlertsResponse): List<Alert> {
        val alerts = response.alerts ?: return emptyList()
        val lastShown = AppManager.dependencies.getAppPreferences().preferences.getString(LAST_ALERT_KEY, "")
        val index = alerts.indexOfLast { it.alert_id == lastShown }
        return if (index < 0) alerts else alerts.subList(index + 1, alerts.size)
    }

    /** Shows [alert] as a dialog (its text, or the default text without one) on the main thread. */
    fun show(alert: Alert) {
        AppLogger.getInstance().info(TAG, "Showing EAS alert {}", alert.alert_id)
        val tvScreen = ScreenRouter.current
        if (tvScreen != null) {
            // On the TV main screen the TV's alert host shows it (app.alerts.EasAlertSupplier kind 0: its audio
            // first when it has one, then EasAlertFragment over the TV screens, which keeps the alert's id).
            @Suppress("UNCHECKED_CAST")
            Completable.defer(EasAlertSupplier(0, tvHost(tvScreen), alert) as Supplier<Completable>).subscribe()
            return
        }
        val preferences = AppManager.dependencies.getAppPreferences()
        preferences.editor.putString(LAST_ALERT_KEY, alert.alert_id).apply()
        AndroidSchedulers.mainThread().scheduleDirect {
            val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
            builder.titleId = R.string.eas_alert_title
            if (alert.alert_message.isNullOrEmpty()) {
                builder.messageId = R.string.eas_default_message
            } else {
                builder.message = alert.alert_message
            }
            builder.cancelable = false
            // An alert that arrives while another dialog shows waits for it (AlertDialogManager's queue flag).
            builder.dismissed = true
            builder.showAlert()
        }
    }

    private fun defaultPollPeriod(): Int =
        config.getInt("eas_default_poll_period_secs").takeIf { it > 0 } ?: DEFAULT_POLL_PERIOD_SECS

    companion object {
        const val TAG = "EASAlertListener"
        const val LAST_ALERT_KEY = "last_eas_alert_id"
        /** Used when the client config gives no poll period. */
        const val DEFAULT_POLL_PERIOD_SECS = 60
    }

    /** Stops polling (the mobile controller releases its alerts when the app goes to the background). */
    fun release() = stop()
}
