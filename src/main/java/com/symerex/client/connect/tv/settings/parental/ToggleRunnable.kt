package com.symerex.client.connect.tv.settings.parental

import app.dispatch2.ActionRunnable

/**
 * When run, refreshes the owning fragment's uiInterface with true.
 */
class ToggleRunnable(@JvmField val parentalToggleFragment: ParentalToggleFragment) : ActionRunnable {
    override fun run() {
        parentalToggleFragment.uiInterface.refresh(true)
    }
}
