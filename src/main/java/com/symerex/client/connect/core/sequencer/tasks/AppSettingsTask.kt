package com.symerex.client.connect.core.sequencer.tasks

import android.app.Activity
import android.content.pm.ActivityInfo
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.DeviceProfile
import com.symerex.client.connect.core.util.DeviceType

/**
 * Applies the device's screen settings to the startup screen: a phone stays upright, tablets and
 * TVs follow the sensor.
 */
class AppSettingsTask(private val activity: Activity, private val deviceProfile: DeviceProfile) :
    SequencerTask(activity) {
    override fun execute() {
        activity.runOnUiThread {
            activity.requestedOrientation = if (deviceProfile.deviceType == DeviceType.MOBILE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            taskComplete()
        }
    }
}
