package policy

import com.symerex.client.connect.core.AppManager

/**
 * The out-of-home playback rules the phone player checks when the device moves back into its market
 * (RecordingsScreenObserver's EPG DMA switch branch is its only user).
 */
object PlaybackPolicy {

    /** The rules' own check. */
    object Rules {
        /**
         * The DMA helper that the market rules come from is in the graph: the check fails with an
         * IllegalStateException when the graph has none.
         */
        @JvmStatic
        fun check() {
            checkNotNull(AppManager.dependencies.getDmaHelper()) { "no EPG DMA manager in the graph" }
        }
    }
}
