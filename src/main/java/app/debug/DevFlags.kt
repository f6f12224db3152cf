package app.debug

import com.symerex.client.connect.core.util.BuildInfo

/**
 * Whether the developer events (task, startup and playback performance) are sent: in debug builds.
 */
object DevFlags {
    @JvmStatic
    val enabled: Boolean
        get() = BuildInfo.buildVariant().equals("debug", ignoreCase = true)
}
