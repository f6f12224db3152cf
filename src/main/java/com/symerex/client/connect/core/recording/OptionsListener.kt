package com.symerex.client.connect.core.recording

/**
 * Told how the keep-at-most screen of a series recording was left: with a new number of episodes
 * to keep, or back without a change.
 */
interface OptionsListener {
    fun onCountChanged(count: Int)

    fun onBack()
}
