package prefs

import com.symerex.client.connect.core.log.AppLogger
import debug.DebugFlags
import settings.AppSettings

/** The tester's debug switches (tester app settings), read by the key their string resource names. */
object DebugPreferences {
    /** Whether the tester set the switch under [keyId]; false while tester settings are off. */
    @JvmStatic
    fun getBoolean(keyId: Int): Boolean = DebugFlags.isFlagSet(keyId)

    /** The tester's start-up defaults. */
    object Defaults {
        /**
         * Reads the tester's DMA override (AppSettings.Dma) and logs it; true when set. DmaTask,
         * its only user, calls it at each start when asked whether its work is done.
         */
        @JvmStatic
        fun load(): Boolean {
            val dmaOverride = AppSettings.Dma.check()
            AppLogger.getInstance().debug("DebugPreferences", "tester DMA override: {}", dmaOverride)
            return dmaOverride
        }
    }
}
