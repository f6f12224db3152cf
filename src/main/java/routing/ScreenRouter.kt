package routing

import app.playback5.PlaybackHelper

/** Plays content for the TV main screen that is shown now; null while none is. */
object ScreenRouter {
    @JvmField
    var current: PlaybackHelper? = null
}
