package mediastate

import app.media3.MediaInitParams

/** The media init's current request parameters, for the players that build media requests. */
object MediaState {
    @JvmStatic
    var requestParams: MediaInitParams? = null
}
