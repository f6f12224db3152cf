package com.symerex.client.connect.core.media.playback

import android.content.Context
import com.symerex.client.connect.core.util.HDMIListener

/**
 * The player's HDMI listener: it is registered on the application context, so it outlives no
 * activity.
 */
class PlaybackHDMIListener(context: Context) : HDMIListener() {
    val appContext: Context = context.applicationContext

    /** The context the listener is registered on ([appContext]). */
    val context: Context
        get() = appContext
}
