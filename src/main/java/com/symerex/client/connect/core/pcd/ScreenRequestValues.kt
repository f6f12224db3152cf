package com.symerex.client.connect.core.pcd

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DnsSource
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.DeviceType

/*
 * What the screen loader reads off the app's parts for a screen request (here, not in those types,
 * because they are in the normal build while the app's state they read is the loop's).
 */

/** The kind of device the app runs on (AppManager.getDeviceType()). */
internal val DeviceIds.deviceType: DeviceType
    get() = AppManager.getDeviceType()

/** Where the PCD screens' backup responses are kept: the app preferences. */
internal val DnsSource.preferenceStore: AppPreferences
    get() = AppPreferences.getInstance()
