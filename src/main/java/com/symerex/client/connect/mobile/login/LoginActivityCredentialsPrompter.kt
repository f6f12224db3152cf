/*
 * Lets a blocking caller wait for the login screen: it listens on the local broadcast bus for a
 * validation or cancellation broadcast, starts the login activity on the UI thread, then waits on
 * a latch until one of the two arrives.
 */
package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.AppLogger
import java.util.concurrent.CountDownLatch

private val TAG = "UserCredentialsPrompter"

/**
 * Opens the login screen and blocks the calling thread until the credentials were
 * validated or the screen was cancelled.
 */
fun promptForUserCredentials(context: Context, activity: Activity): AuthenticationInfo? {
    val intentFilter = IntentFilter()
    intentFilter.addAction("symerex.intent.action.CREDENTIALS_VALIDATED")
    intentFilter.addAction("symerex.intent.action.LOGIN_SCREEN_CANCELLED")
    val countDownLatch = CountDownLatch(1)
    // One-element array is a mutable slot the receiver writes and the waiting thread reads after
    // the latch opens; it stays null on cancellation.
    val authInfoContainer = arrayOfNulls<AuthenticationInfo>(1)
    // Local broadcasts are delivered on the main thread, so the caller must be on another thread;
    // awaiting on the main thread would block the delivery that releases the latch.
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Grab the auth info before releasing the latch.
            if ("symerex.intent.action.CREDENTIALS_VALIDATED" == intent.action) {
                authInfoContainer[0] =
                    intent.getParcelableExtra("symerex.intent.extra.AUTH_INFO")
            }
            countDownLatch.countDown()
        }
    }
    // Registered before the activity starts so an early broadcast is not missed.
    LocalBroadcastManager.getInstance(context)
        .registerReceiver(receiver, intentFilter)
    activity.runOnUiThread {
        AppLogger.getInstance().info(TAG, "Starting login activity")
        val loginIntent = Intent(context, LoginActivity::class.java)

        activity.startActivity(loginIntent)
    }
    try {
        countDownLatch.await()
        return authInfoContainer[0]
    } catch (e: InterruptedException) {
        AppLogger.getInstance().error(TAG, "got interrupted exception waiting for login")
    } finally {
        // Runs on every exit path, including the normal return.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }
    return null
}
