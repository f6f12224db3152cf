/*
 * Sets the quickChannelChangeInfoShown flag in the app-wide state tracker, then hands the
 * fragment's fragmentManager to closeSilently.
 */
package com.symerex.client.connect.tv.live.help

import com.symerex.client.connect.core.lifecycle.LifecycleTracker as AppStateTracker
import utils.CloseableUtils

class SchedulePopFragmentCallback(private val fragment: QuickChannelInfoFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        AppStateTracker.getInstance().flags.put("quickChannelChangeInfoShown", true)
        CloseableUtils.closeSilently(fragment.fragmentManager)
    }
}
