package settings

import debug.DebugFlags

/**
 * Tester settings that the guide reads (EpgChannelManager, EpgDmaManager).
 */
object AppSettings {

    /**
     * The tester's DMA (market region) override: the guide reads it each time it resolves a
     * channel or the user's regions.
     */
    object Dma {
        private val override = DebugFlags.Flag("debug_dma")

        @JvmStatic
        fun check(): Boolean = override.isOverridden() && override.value()
    }
}
