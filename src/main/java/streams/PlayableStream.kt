package streams

/** A stream the player can switch to: one of the session's audio tracks. */
typealias PlayableStream = app.screenlock.MobiAudioTrack
