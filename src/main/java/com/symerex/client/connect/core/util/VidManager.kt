package com.symerex.client.connect.core.util

import com.symerex.client.rest.data.Vid

/**
 * The VID (video operator) selection of the app. The picked VID is kept as JSON in the app
 * preferences, so it is read from there each time and survives a restart.
 */
class VidManager private constructor(private val preferences: AppPreferences) {

    /** The VID the user picked, or null while none is picked. */
    fun getSelectedVid(): Vid? = preferences.getSelectedVid()

    companion object {
        private var instance: VidManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): VidManager {
            return instance ?: VidManager(AppPreferences.getInstance()).also { instance = it }
        }
    }
}
