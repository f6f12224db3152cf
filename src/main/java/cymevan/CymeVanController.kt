package cymevan

import android.view.View
import tv.inline.CymeVanView

/**
 * Shows loaded inline info ([CymeVan]) in its info view: binds it, links focus-up, focuses and
 * tracks the view, then marks the info as shown.
 */
interface CymeVanController {
    val infoView: CymeVanView
    val focusUpView: View?
    val binder: Binder
    val focusTracker: FocusTracker

    fun setShown(shown: Boolean)

    /** A pending load of inline info for [controller]. */
    interface Loader {
        val controller: CymeVanController
    }

    fun interface Binder {
        fun bind(view: CymeVanView, info: CymeVan)
    }

    fun interface FocusTracker {
        fun track(view: CymeVanView)
    }
}
