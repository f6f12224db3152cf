package navigation

import com.symerex.client.connect.core.datasources.ContentData

/**
 * A request, made by a click or a deep link, to play content: how it should start and where it
 * came from. The navigator that takes it decides between details and playback.
 */
class PlaybackRequest(@JvmField val content: ContentData) {
    /** The content is restricted for this user, so playback must pass its check first. */
    @JvmField
    var restricted = false

    /** The user asked for this playback (and did not just land on it). */
    @JvmField
    var fromUser = false

    /** Started from a multiview tile. */
    @JvmField
    var fromMultiview = false

    /** The title to show while playback starts; null shows the content's own. */
    @JvmField
    var title: String? = null

    /** Play from the start of the content rather than from its saved or live position. */
    @JvmField
    var startFromBeginning = false

    /** Starts without waiting for the user (e.g. the next episode). */
    @JvmField
    var autoStart = false

    /** Resume the playback that was running before (e.g. after a sign-in). */
    @JvmField
    var resume = false

    /** Playback of this request has already started once. */
    @JvmField
    var started = false

    /** An earlier attempt to play this request failed. */
    @JvmField
    var failed = false

    /** Same as [startFromBeginning], as the start-over option names it. */
    var startOver: Boolean
        get() = startFromBeginning
        set(value) {
            startFromBeginning = value
        }

    /** Same as [startFromBeginning], as the player names it. */
    var restart: Boolean
        get() = startFromBeginning
        set(value) {
            startFromBeginning = value
        }
}
