package runnables

import android.view.View
import app.filter.FilteredLiveFragment
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController

/**
 * A delayed step of a screen, picked by [kind]: [METADATA_FADEOUT] hides the program metadata of
 * a multiview tile ([target] is its MultiviewChannelViewController) a while after it was shown;
 * [SHOW_LOADING] shows the loading text of a FilteredLiveFragment.
 */
class SkipBtnRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            METADATA_FADEOUT -> (target as MultiviewChannelViewController).hideMetadata()
            SHOW_LOADING -> (target as FilteredLiveFragment).titleView.visibility = View.VISIBLE
            else -> throw IllegalStateException("No delayed step of kind $kind")
        }
    }

    companion object {
        const val METADATA_FADEOUT = 8

        /** Shows the loading text of the filtered guide (FilteredLiveFragment.showLoading). */
        const val SHOW_LOADING = 3
    }
}
