/*
 * Calls refresh(true) on the fragment's uiInterface, which must be non-null when this runs or the
 * call throws.
 */
package com.symerex.client.connect.tv.settings.parental

class ToggleRunnable(@JvmField val parentalToggleFragment: ParentalToggleFragment) : Runnable {
    override fun run() {
        parentalToggleFragment.uiInterface!!.refresh(true)
    }
}
