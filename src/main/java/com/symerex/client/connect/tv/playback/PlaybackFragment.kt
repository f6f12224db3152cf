package com.symerex.client.connect.tv.playback

import app.screens.PlaybackBaseFragment

/**
 * A screen over the full-screen player that shows its controls, of type [V]. While one is the
 * current screen, playback commands need not bring the controls up first.
 */
abstract class PlaybackFragment<V> : PlaybackBaseFragment() {

    /** Shows (refreshes) what plays now: its state and position. */
    abstract fun showInfo()
}
