/*
 * Asks the geofence service whether this client may be served, and stops the startup sequence only
 * when the service answers HTTP 403. The check is skipped when the geofence is bypassed by a
 * feature flag, when the client config sets disable_geo_fence_check, or when location checks are
 * turned off. When the isGeoFenced stream completes, the step finishes. Every error first sets the
 * location check to "no" in the common log payload and logs a LocationEvent. A 403 then shows a
 * modal, non-cancelable, persistent geo-location error, and dismissing that dialog completes the
 * task. Any other error completes the task at once.
 */
package com.symerex.client.connect.core.sequencer.tasks

import app.error.ErrorDialog
import android.content.Context
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.LocationEvent
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.platform.core.rest.GeoFenceServiceApi
import debug.DebugFlags
import retrofit2.HttpException
import java.net.HttpURLConnection

class GeoFenceCheck(
    context: Context?,
    val clientConfig: ClientConfig
) : SequencerTask(context) {

    val logTag: String = GeoFenceCheck::class.java.simpleName

    override fun isCompleted(): Boolean {
        DebugFlags.isFlagSet(R.string.pref_disable_geo_location_check)
        // The override value is never set in this build
        val disableCheck: Boolean? = null
        return disableCheck == true
                || FeatureFlags.isGeoFenceBypassed()
                || clientConfig.getBoolean("disable_geo_fence_check")
                || !FeatureFlags.enableLocationCheck
    }

    override fun execute() {
        val geoFenced = AppManager.dependencies.getRestConnector()
                .getNewService(GeoFenceServiceApi::class.java)
                .isGeoFenced()
        // Completable.fromObservable ignores emitted items, so only completion or error decides
        // the outcome, and the body of the service response is not read.
        rx.Completable.fromObservable(geoFenced)
                .subscribe({ taskComplete() }, { throwable ->
                    AppLogger.getInstance().commonPayload.locationInfo.LocationCheck = "no"
                    AppLogger.getInstance().logEvent(LocationEvent())

                    AppLogger.getInstance().error(logTag, "GeoFence Error: $throwable")
                    // For example, a 403 leads to the blocking dialog, while a 500 or a network
                    // failure that is not an HttpException goes to the else branch and lets the
                    // sequence continue.
                    if (throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        AppLogger.getInstance().error(logTag, "User is outside the GeoFence")
                        val exception = SimpleException(ErrorType.GEO_LOCATION_ERROR)
                        val builder = ErrorDialog.Builder(exception)
                        builder.modal = true
                        builder.cancelable = false
                        builder.buttonTextResId = R.string.close
                        builder.exception = exception
                        builder.persistent = true
                        // While the dialog is open the task stays unfinished, so the sequence
                        // waits on the user.
                        builder.dismissAction = { taskComplete() }
                        builder.show()
                    } else {
                        taskComplete()
                    }
                })
    }
}
