package com.symerex.client.connect.core.util

/**
 * Marks a screen (an Activity) that may host a [com.symerex.client.connect.mobile.DebugFragment];
 * AppManager.isDebuggable() answers true only while such a screen shows that fragment last.
 */
interface DebuggableScreen
