/*
 * Receives the outcome of a location request made by LocationDetectionManager. Success on a mobile
 * or tablet reloads the channel lineup and restarts the refresh timer, while success on other
 * devices and every failure report NO_LOCATION_AVAILABLE through the checker.
 */
package com.symerex.client.connect.core.location

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.core.Completable

class LocationResultHandler(private val locationChecker: LocationChecker) :
    LocationChecker.LocationResultListener {

    /**
     * Handles the result of a location request.
     */
    override fun onSuccess() {
        val locData: String? = null
        val isMobile = AppManager.isMobile() || AppManager.isTablet()

        if (isMobile) {
            AppLogger.getInstance().info("LocationDetectionManager", "Got User Location!: $locData")

            val userProfile = AppManager.dependencies.channelLineup
            // With no scheduler given, the load runs on the calling thread during subscribe, and a
            // failure is logged by the error consumer instead of being thrown.
            Completable.fromAction(userProfile::blockingLoadData)
                .doOnComplete {
                    AppLogger.getInstance().info("LocationDetectionManager", "Location update completed")
                }
                .subscribe({ }, {
                    AppLogger.getInstance().info("LocationDetectionManager", "Location update failed")
                })
            // The flag must be cleared first, since startRefreshTimer returns early while it is
            // true.
            LocationDetectionManager.silentDetectionActive = false
            LocationDetectionManager.startRefreshTimer()
        } else {
            AppLogger.getInstance().info("LocationDetectionManager", "Mock or No User Location! Show user interactive UI.")
            locationChecker.notifyStatus(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE)
        }
    }

    override fun onFailure() {
        AppLogger.getInstance().info("LocationDetectionManager", "Got Failure while retrieving location")
        locationChecker.notifyStatus(LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE)
    }
}
