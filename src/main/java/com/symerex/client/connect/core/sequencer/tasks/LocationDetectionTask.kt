package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.location.LocationDetectionManager
import com.symerex.client.connect.core.location.LocationResultHandler
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.DeviceIds

private const val TAG = "LocationDetectionTask"

/**
 * Detects the user's location at login (after the permission check) and again on each return to
 * the foreground: it starts afresh through [LocationDetectionManager], watches the location
 * switch while detection runs, and ends once the checker reports. A missing location is shown to
 * the user by the checker and does not stop the sequence.
 */
class LocationDetectionTask(
    context: Context,
    private val detectionManager: LocationDetectionManager,
    private val locationChecker: LocationChecker,
) : SequencerTask(context) {

    /** The foreground listener's form: the app's checker, logging which device detects. */
    constructor(context: Context, detectionManager: LocationDetectionManager, deviceIds: DeviceIds) :
        this(context, detectionManager, AppManager.dependencies.locationChecker) {
        AppLogger.getInstance().info(TAG, "Location detection on ${deviceIds.getManufacturer()} ${deviceIds.getModel()}")
    }

    override fun isCompleted(): Boolean = locationChecker.isLocationReady

    override fun execute() {
        detectionManager.resetLocationSubscription()
        context.registerReceiver(
            detectionManager.gpsSwitchStateReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
        )
        detectionManager.silentDetectionActive = true
        val handler = LocationResultHandler(locationChecker)
        locationChecker.requestLocation(AppManager.appLifecycle.currentActivity, object : LocationChecker.LocationResultListener {
            override fun onSuccess() {
                // A TV's check succeeds at once without a location (LocationChecker.checkLocation); only a
                // phone's or tablet's fix goes on to the silent detection's result handler.
                if (!AppManager.isTvDevice()) handler.onSuccess()
                taskComplete()
            }

            override fun onFailure() {
                detectionManager.silentDetectionActive = false
                handler.onFailure()
                taskComplete()
            }
        })
    }
}
