/*
 * Holds an activity's alert subscription and its local-broadcast receiver. AlertSubscriber stores
 * its subscription here and sends alerts to the host. refreshReceiver sends each broadcast's
 * action to the host's onRefreshAction. handleActivityResult turns two kinds of activity result
 * into local broadcasts. disposeSubscription and unregisterRefreshReceiver tear this state down
 * again.
 */
package com.symerex.client.connect.core

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.disposables.Disposable as SubscriptionHandle

/**
 * Delegate for listening to alerts and refresh actions
 */
class CoreActivityDelegate internal constructor(host: CoreActivityHost) {
    var disposable: SubscriptionHandle? = null
    var alertSubscriber: AlertSubscriber? = null
    /**
     * The host must be both a CoreActivityHost and a FragmentActivity, or these casts throw
     * ClassCastException while the delegate is being built.
     */
    val host: FragmentActivity = host as FragmentActivity
    val activity: Activity = host as Activity
    private val logTag = CoreActivityDelegate::class.java.simpleName
    private var handler = Handler(activity.mainLooper)
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLogger.getInstance()
                    .debug(logTag, "Received Intent: " + intent.action)
            (this@CoreActivityDelegate.host as CoreActivityHost).onRefreshAction(intent.action)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are rebroadcast; any other request code is ignored.
        when (requestCode) {
            PLAY_SERVICE_RESOLUTION_REQUEST -> {
                AppLogger.getInstance()
                        .debug(logTag, "GooglePlayServices result code:$resultCode intent:$data")
                // This broadcast carries only its action, not the result code or the returned
                // intent.
                val playServicesIntent = Intent("com.symerex.mobiconnect.PLAY_SERVICES_STATUS_UPDATE")
                BroadcastRegistrar.getInstance(activity)
                        .sendBroadcast(playServicesIntent)
            }
            REQUEST_CHECK_SETTINGS -> {
                AppLogger.getInstance()
                        .debug(logTag, "Location Settings Request result code:$resultCode")
                val locationRespIntent = Intent("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE").apply {
                    // The result code travels under an extra key equal to the broadcast's own
                    // action.
                    putExtra("com.symerex.mobiconnect.LOCATION_SETTINGS_STATUS_UPDATE", resultCode)
                }
                BroadcastRegistrar.getInstance(activity)
                        .sendBroadcast(locationRespIntent)
            }
        }
    }

    fun unregisterRefreshReceiver() {
        // If unregistering throws IllegalArgumentException, the exception is logged at debug level
        // and not rethrown.
        try {
            BroadcastRegistrar.getInstance(activity)
                    .unregisterReceiver(refreshReceiver)
        } catch (e: IllegalArgumentException) {
            AppLogger.getInstance()
                    .debug(logTag, "RefreshReceiver is already unregistered")
        }
    }

    fun disposeSubscription() {
        // A second call finds disposable null, so it only clears the fields again.
        disposable?.dispose()
        disposable = null
        alertSubscriber = null
    }

    companion object {
        private const val PLAY_SERVICE_RESOLUTION_REQUEST = 9000
        const val REQUEST_CHECK_SETTINGS = 30586
    }
}
