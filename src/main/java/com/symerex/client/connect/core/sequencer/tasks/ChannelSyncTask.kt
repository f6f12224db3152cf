package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import app.browse.DeferredRunnable
import app.media.MediaUrlBuilder
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * Keeps the media urls in step with the channel list: DeferredRunnable kind 17 subscribes
 * [urlBuilder] to the channel list changes and completes the step.
 */
class ChannelSyncTask(context: Context?, val urlBuilder: MediaUrlBuilder) : SequencerTask(context) {

    override fun execute() {
        DeferredRunnable(this, 17).run()
    }
}
