package com.symerex.client.connect.core

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import rx.functions.Action1

/**
 * Fires when a refresh delay ends. Kind 22: the phone player has buffered for a second, so its
 * buffering spinner is shown.
 */
class RefreshListener(private val target: Any, private val kind: Int) : Action1<Any?> {
    override fun call(value: Any?) {
        when (kind) {
            22 -> (target as MobilePlaybackFragment).onLoadingChanged(true)
            else -> throw IllegalArgumentException("Unknown refresh kind $kind")
        }
    }
}
