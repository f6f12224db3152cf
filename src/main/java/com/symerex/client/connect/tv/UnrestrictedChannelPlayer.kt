package com.symerex.client.connect.tv

import androidx.fragment.app.Fragment

/**
 * The TV player of an unrestricted channel as app.dispatch.MultiTypeCallback kind 22 (its only user)
 * reaches it: a failed start is reported to its [presenter].
 */
class UnrestrictedChannelPlayer : Fragment() {

    val presenter = Presenter()

    /** Keeps whether the channel's playback failed. */
    class Presenter {
        var playbackFailed = false
            private set

        fun onPlaybackError() {
            playbackFailed = true
        }
    }
}
