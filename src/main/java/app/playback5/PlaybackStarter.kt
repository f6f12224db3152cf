package app.playback5

import app.screens.ContentSource
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.tv.ResumeCallback

/**
 * The TV's "start watching" step: tunes the initial channel on the player host (the last watched
 * channel, or the one the player holds) through [PlaybackHelper]. As a sequencer step it is
 * complete once the tune is requested; a failed start may be retried with the same choice.
 */
class PlaybackStarter(val contentSource: ContentSource?, val playerHost: ResumeCallback?) : SequencerTask() {

    private var useLastChannel = true

    override fun execute() {
        start(false, true)
    }

    /** Tunes the initial channel; [disableRequest] starts it without enabling the request. */
    fun start(disableRequest: Boolean, useLastChannel: Boolean) {
        this.useLastChannel = useLastChannel
        PlaybackHelper(contentSource, playerHost).resolveInitialChannel(disableRequest, useLastChannel)
        taskComplete()
    }

    /** Starts again after a failed start, with the last choice of channel. */
    fun retry(disableRequest: Boolean) {
        AppLogger.getInstance().debug(TAG, "retrying the playback start")
        start(disableRequest, useLastChannel)
    }

    companion object {
        private const val TAG = "PlaybackStarter"
    }
}
