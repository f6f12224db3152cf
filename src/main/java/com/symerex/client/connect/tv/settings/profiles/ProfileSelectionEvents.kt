package com.symerex.client.connect.tv.settings.profiles

/**
 * What the TV profile selection dialog reports back to the screen that opened it.
 */
interface ProfileSelectionEvents {

    /** Told once the user has picked a profile in the dialog. */
    interface ProfileSelectionListener {
        fun onProfileSelected()
    }
}
