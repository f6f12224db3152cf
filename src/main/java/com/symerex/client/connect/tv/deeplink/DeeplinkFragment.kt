package com.symerex.client.connect.tv.deeplink

import androidx.fragment.app.Fragment

/**
 * The TV deep-link screen: it hosts the screen a deep link opened (e.g. the playback controls)
 * as a child fragment. Its only user is RecordingDelayAction's TV constructor (which seeks the
 * hosted playback by the recording delay); nothing in the tree creates that arm yet.
 */
class DeeplinkFragment : Fragment() {

    /** The hosted screen, read from the child fragment manager. */
    val holder = FragmentHolder()

    inner class FragmentHolder {
        /** The child screen on top, or null while none is hosted. */
        val fragment: Fragment?
            get() = childFragmentManager.primaryNavigationFragment ?: childFragmentManager.fragments.lastOrNull()
    }
}
