/*
 * Receives a Google Play Services status broadcast, unregisters itself through the constructor's
 * context, then checks availability with the broadcast's context. It emits true only when the
 * check returns ConnectionResult.SUCCESS, followed by completion, so each receiver yields one
 * value.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.symerex.client.connect.core.log.AppLogger

private const val TAG = "Startup Sequence"

class PlayServicesReceiver(
    private val context: Context,
    private val availabilityHolder: AlertManager,
    private val emitter: A9.w_2<Boolean>
) :
    BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.getInstance().debug(TAG, "Received Play Services Status Update: $intent")

        u0.a_2.a(this.context).d(this)
        val isAvailable = availabilityHolder.googleApi.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        emitter.onNext(isAvailable)
        emitter.onComplete()
    }
}
