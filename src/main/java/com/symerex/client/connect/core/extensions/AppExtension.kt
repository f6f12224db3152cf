package com.symerex.client.connect.core.extensions

import android.content.Context

/**
 * A module that the manifest's meta-data adds to the app; it follows the app's life.
 */
interface AppExtension {
    fun initialize(context: Context)

    fun start(context: Context)

    fun stop(context: Context)

    fun release(context: Context)
}
