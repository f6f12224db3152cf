package com.symerex.client.connect.core.util

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo

/**
 * Tells [listener] when an HDMI audio output comes or goes (API 23 and above, where the HDMI
 * audio plug broadcast is not listened for).
 */
class AudioDeviceListener(val listener: HDMIListener) : AudioDeviceCallback() {

    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
        if (addedDevices.any { isHdmi(it) }) {
            listener.setHdmiConnected(true)
        }
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
        if (removedDevices.any { isHdmi(it) }) {
            listener.setHdmiConnected(false)
        }
    }

    private fun isHdmi(device: AudioDeviceInfo): Boolean =
        device.isSink && (device.type == AudioDeviceInfo.TYPE_HDMI || device.type == AudioDeviceInfo.TYPE_HDMI_ARC)
}
