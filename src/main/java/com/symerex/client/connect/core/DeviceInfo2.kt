/*
 * Reads the device and model names from Build once, when constructed.
 */
package com.symerex.client.connect.core

import android.os.Build

internal class DeviceInfo2 {
    val deviceType: String = Build.DEVICE
    val deviceModel: String = Build.MODEL
}
