package com.symerex.client.connect.core.recording

/**
 * Told the post-roll (extra time) duration a user picked for a recording.
 */
fun interface PostRollSelectionListener {
    fun onSelected(value: Int)
}
