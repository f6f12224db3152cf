package runnables

import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * A delayed step of a screen, picked by [kind]: [METADATA_FADEOUT] hides the program metadata of
 * a multiview tile ([target] is its MultiviewChannelViewController) a while after it was shown.
 */
class SkipBtnRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            METADATA_FADEOUT -> (target as MultiviewChannelViewController).hideMetadata()
            else -> throw IllegalStateException("No delayed step of kind $kind")
        }
    }

    companion object {
        const val METADATA_FADEOUT = 8
    }
}
