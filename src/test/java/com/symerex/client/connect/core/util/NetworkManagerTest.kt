/*
 * Drives NetworkManager through the one ConnectivityManager network callback it registers, and
 * through onConnectivityChanged called directly. A recorder listener logs every call as a string,
 * so a test compares the whole sequence. The tests expect several things: callback events reach
 * listeners only once the main looper runs, a listener added twice is told once, and internet
 * state is reported only when it changes. A listener that removes itself while being notified must
 * not stop the others from hearing.
 */
package com.symerex.client.connect.core.util

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.symerex.client.util.NetworkUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork

/** How network and internet changes reach the NetworkManager's listeners. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkManagerTest {

    /**
     * Keeps every listener call in order, named so a whole sequence can be compared at once.
     */
    private class Recorder : NetworkManager.NetworkListener {
        val events = mutableListOf<String>()
        override fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) { events += "connected" }
        override fun onNetworkDisconnected() { events += "disconnected" }
        override fun onInternetAvailable() { events += "internet" }
        override fun onInternetUnavailable() { events += "no internet" }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * single() throws unless exactly one network callback is registered, so each test builds only
     * one NetworkManager.
     */
    private fun callback() = Shadows.shadowOf(connectivity).networkCallbacks.single()

    @Test
    fun networkChangesReachListenersOnTheMainThread() {
        val manager = NetworkManager(context)
        val recorder = Recorder()
        manager.addListener(recorder)
        // The same listener is added twice, yet each event below is expected once, so duplicates
        // are ignored.
        manager.addListener(recorder)
        val network: Network = ShadowNetwork.newInstance(1)

        callback().onAvailable(network)
        callback().onLost(network)
        // Nothing arrives before the looper runs, so delivery is posted to the main thread.
        assertEquals(emptyList<String>(), recorder.events)
        ShadowLooper.idleMainLooper()
        // onAvailable yields only "connected". onLost yields "disconnected" followed by "no
        // internet".
        assertEquals(listOf("connected", "disconnected", "no internet"), recorder.events)

        manager.removeListener(recorder)
        callback().onAvailable(network)
        ShadowLooper.idleMainLooper()
        // After removal, the new onAvailable adds nothing, so the count stays at 3.
        assertEquals(3, recorder.events.size)
    }

    @Test
    fun internetStateIsReportedOnlyWhenItChanges() {
        val manager = NetworkManager(context)
        val recorder = Recorder()
        manager.addListener(recorder)
        manager.onConnectivityChanged(true)
        // A repeat of the same state is expected to be dropped. True, true, false, true gives
        // three events, not four.
        manager.onConnectivityChanged(true)
        manager.onConnectivityChanged(false)
        manager.onConnectivityChanged(true)
        assertEquals(listOf("internet", "no internet", "internet"), recorder.events)
    }

    @Test
    fun listenerMayRemoveItselfWhileBeingTold() {
        val manager = NetworkManager(context)
        val later = Recorder()
        val once = object : NetworkManager.NetworkListener {
            var calls = 0
            override fun onInternetAvailable() {
                calls++
                manager.removeListener(this)
            }
        }
        manager.addListener(once)
        manager.addListener(later)
        manager.onConnectivityChanged(true)
        manager.onConnectivityChanged(false)
        manager.onConnectivityChanged(true)
        // once removed itself during its first call, so the later true values never reach it.
        // later still hears all three, so removal during dispatch does not skip the next listener.
        assertEquals(1, once.calls)
        assertEquals(listOf("internet", "no internet", "internet"), later.events)
    }
}
