/*
 * Supplies a screen base whose lifecycle hooks are mostly final and pass their work to a
 * CoreActivityDelegate created in onCreate. onCreate registers the delegate's refresh receiver for
 * two local broadcast actions, and onDestroy unregisters it. onResume subscribes a new
 * AlertSubscriber to the AlertQueue and onPause disposes it, so queued alerts reach a screen only
 * while it is resumed, and they arrive through onAlert.
 */
package com.symerex.client.connect.core

import alert.AlertDialogBase
import alert.AlertQueue
import alert.ErrorAlert
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import com.symerex.client.connect.core.util.PermissionFlow
import com.symerex.client.connect.core.log.AppLogger

abstract class BaseCoreActivity : FragmentActivity(), CoreScreen {
    /**
     * Always the simple name BaseCoreActivity rather than the subclass name, so every screen logs
     * its error alerts under one tag.
     */
    val TAG = BaseCoreActivity::class.java.simpleName

    /**
     * Set in onCreate; reading it before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityDelegate: CoreActivityDelegate

    val alertCallback = ErrorAlert.ErrorListener { errorType ->
        AppLogger.getInstance().error(TAG, "Error Alert received: $errorType")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityDelegate = CoreActivityDelegate(this)
        val filter = IntentFilter()
        filter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED")
        filter.addAction("com.symerex.mobiconnect.REFRESH_UI")
        BroadcastRegistrar.getInstance(activityDelegate.activity)
            .registerReceiver(activityDelegate.refreshReceiver, filter)
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityDelegate.handleActivityResult(
            requestCode, resultCode,
            data
        )
    }

    final override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionFlow.getInstance()
            .onPermissionsResult(requestCode, permissions, grantResults, activityDelegate.activity)
    }

    /**
     * Ends by calling logScreenView on the delegate's activity cast to CoreScreen, which throws
     * ClassCastException if that activity is not one; in this class that method is empty.
     */
    final override fun onResume() {
        super.onResume()
        activityDelegate.disposeSubscription()
        activityDelegate.alertSubscriber = AlertSubscriber(activityDelegate)
        AlertQueue.getInstance().subscribe2(activityDelegate.alertSubscriber!!)
        (activityDelegate.activity as CoreScreen).logScreenView()
    }

    final override fun onPause() {
        super.onPause()
        activityDelegate.disposeSubscription()
    }

    /**
     * An ErrorAlert goes through showError with alertCallback, which only logs the error type when
     * the alert is dismissed; every other alert uses its own show.
     */
    override fun onAlert(alert: AlertDialogBase) {
        if (!(alert is ErrorAlert)) {
            AlertQueue.getInstance()
            alert.show(this)
        } else {
            AlertQueue.getInstance()
            alert.showError(this, alertCallback)
        }
    }

    final override fun onRefreshAction(action: String?) { }

    final override fun logScreenView() { }

    /**
     * Undoes the receiver registration made in onCreate and clears the current alert dialog, both
     * before super.onDestroy.
     */
    final override fun onDestroy() {
        activityDelegate.unregisterRefreshReceiver()
        AlertDialogBase.clearCurrent()
        super.onDestroy()
    }

    /** The log tag the dismissed error alerts are logged under (the same as [TAG]). */
    val tag: String
        get() = TAG
}
