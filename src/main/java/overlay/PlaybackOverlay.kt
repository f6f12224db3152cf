package overlay

/**
 * An overlay drawn over playback; [controller] is the playback controller it acts on.
 */
interface PlaybackOverlay {
    val controller: Any
}
