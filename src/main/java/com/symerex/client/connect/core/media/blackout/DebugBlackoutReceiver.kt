/*
 * A BroadcastReceiver whose onReceive ignores every intent, so a broadcast to it has no effect.
 */
package com.symerex.client.connect.core.media.blackout

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DebugBlackoutReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // No-op.
    }
}
