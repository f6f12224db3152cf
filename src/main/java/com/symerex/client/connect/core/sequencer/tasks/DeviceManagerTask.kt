package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.device.DeviceCheckCallback
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * The device registration and status step of a sequence: it completes once the device manager
 * lets the sequence go on.
 */
class DeviceManagerTask(
    private val sequenceType: DeviceManagerHelper.SequenceType,
    private val deviceManagerHelper: DeviceManagerHelper,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        deviceManagerHelper.runDeviceCheck(sequenceType, DeviceCheckCallback { taskComplete() })
    }
}
