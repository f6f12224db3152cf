/*
 * Keeps the user's location fresh in the background by reacting to a GPS on/off broadcast, to app
 * foreground and background callbacks, and to results from LocationResultHandler.
 * triggerSilentDetection sets silentDetectionActive and asks the location checker for a position;
 * a mobile or tablet success then clears the flag and calls startRefreshTimer.
 * resetLocationSubscription clears the flag, the timer, and the checker's ready state and expiry
 * subscription, so the next detection starts fresh.
 */
package com.symerex.client.connect.core.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener as LifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.tasks.LocationDetectionTask as SequencerTask
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * LocationDetectionManager initiates new/refresh location detection
 * if current location details are not available.
 */

object LocationDetectionManager {

    // Poll interval in seconds
    private var pollIntervalSeconds = AppManager.dependencies.getClientConfig().getInt("location_poll_interval")

    /**
     * Holds the running refresh timer and is null when none runs. resetLocationSubscription and
     * startRefreshTimer dispose and clear it.
     */
    private var pollSubscription: Disposable? = null
    /**
     * Set by triggerSilentDetection; while it is true, startRefreshTimer does nothing.
     */
    var silentDetectionActive: Boolean = false

    val gpsSwitchStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    val checker = AppManager.dependencies.locationChecker
                    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                    // Acts only when the GPS provider is now off and the checker has no ready
                    // location; turning GPS on, or any change while a location is held, is
                    // ignored.
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !checker.isLocationReady) {
                        AppLogger.getInstance().info("LocationDetectionManager", "Location Service Turned OFF! Showing interactive UI.")

                        // Reset runs before the new detection because it clears
                        // silentDetectionActive, which triggerSilentDetection then sets again.
                        resetLocationSubscription()

                        triggerSilentDetection()
                    }
                }
            }
        }
    }

    fun resetLocationSubscription() {
        AppLogger.getInstance().info("LocationDetectionManager", "Resetting old Location subscription and flags")
        silentDetectionActive = false

        pollSubscription?.dispose()
        pollSubscription = null

        // clear previous location data
        val locationChecker = AppManager.dependencies.locationChecker
        AppLogger.getInstance().info("LocationChecker", "Clearing out Location related subscription.")
        locationChecker.isLocationReady = false
        AppLogger.getInstance().info("LocationChecker", "Cancel Location Refresh Expiry Subscription")
        val expirySubscription = locationChecker.expirySubscription
        if (expirySubscription != null) {
            expirySubscription.unsubscribe()
            locationChecker.expirySubscription = null
        }
    }

    fun triggerSilentDetection() {
        AppLogger.getInstance().info("LocationDetectionManager", "Trigger Silent User Location detection")
        val locationChecker = AppManager.dependencies.locationChecker

        // Whatever activity the lifecycle currently reports is handed to the checker, and every
        // request gets a new LocationResultHandler.
        val foregroundActivity = AppManager.appLifecycle.currentActivity
        silentDetectionActive = true
        val resultHandler = LocationResultHandler(locationChecker)
        locationChecker.requestLocation(foregroundActivity, resultHandler)
    }

    fun startRefreshTimer() {
        if (silentDetectionActive) {
            AppLogger.getInstance().info("LocationDetectionManager", "LocationRefreshTimerTask is already running! skipping new trigger")
            return
        }

        // Disposing before subscribing keeps at most one timer alive, so repeated calls restart
        // the countdown rather than stacking timers.
        pollSubscription?.dispose()
        pollSubscription = null

        AppLogger.getInstance().info(
            "LocationDetectionManager",
            "Location Refresh Timer task set with $pollIntervalSeconds time. Force?false"
        )
        // Observable.interval waits a full period before its first tick, so with a 60 second
        // interval ticks 0, 1 and 2 are logged at 60, 120 and 180 seconds; it runs until disposed.
        pollSubscription = Observable
            .interval(pollIntervalSeconds.toLong(), TimeUnit.SECONDS)
            .doOnNext { polledValue: Long -> AppLogger.getInstance().info("LocationDetectionManager", "Location Refresh Timer polling $polledValue") }
            .doOnSubscribe { subscription: Disposable? -> AppLogger.getInstance().info("LocationDetectionManager", "Location Refresh Timer task started") }
            .doOnTerminate { AppLogger.getInstance().info("LocationDetectionManager", "Location Refresh Timer task terminated") }
            .subscribe()
    }

    fun unregisterGpsReceiver() {
        val ctx: Context? = AppManager.getContext()
        if (ctx != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that is not registered,
                // so a second call, or a call before any registration, only logs.
                ctx.unregisterReceiver(gpsSwitchStateReceiver)
            } catch (ex: IllegalArgumentException) {
                AppLogger.getInstance().info("LocationDetectionManager", "Location Service State Receiver is already unregistered")
            }
        }
    }

    /**
     * 1. When the app goes to background
     *      reset the location state and unregister the receiver
     * 2. When the app comes to foreground
     *      run the location sequencer task
     */
    init {
        val appLifecycle = AppManager.appLifecycle
        appLifecycle.addListener(object : LifecycleListener {
            override fun onForeground(isInitializing: Boolean, uiVisible: Boolean) {
                // A new task is built on each foreground and runs only if it reports itself not
                // completed, so a finished detection sequence is not repeated.
                val t = SequencerTask(AppManager.getContext(), LocationDetectionManager, AppManager.dependencies.deviceIds)
                if (!t.isCompleted()) t.execute()
            }

            override fun onBackground(isShuttingDown: Boolean) {
                resetLocationSubscription()

                unregisterGpsReceiver()
            }
        })
    }
}
