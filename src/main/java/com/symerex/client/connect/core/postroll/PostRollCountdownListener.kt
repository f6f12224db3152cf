/*
 * Ties a CountdownView's events to the post-roll: start shows the view, the end plays the model's
 * next episode through PostrollActions, and a cancel replaces the countdown with a localized
 * message.
 */
package com.symerex.client.connect.core.postroll

import android.view.View
import com.symerex.client.connect.core.R
import app.disk.LocalizedStrings
import postroll.PostrollActions
import postroll.PostrollModel

class PostRollCountdownListener(val countdownView: CountdownView,
                                val model: PostrollModel,
                                val actions: PostrollActions,
                                val dictionary: LocalizedStrings):
                                CountdownView.CountdownListener {
    override fun onCountdownFinished() {
        // Nothing happens at zero when the model has no next episode.
        model.nextEpisode?.also {
            actions.onPlayNext(it)
        }
    }

    override fun onCountdownStarted() {
        countdownView.visibility = View.VISIBLE
    }

    override fun onCountdownCancelled() {
        val text = dictionary.resolveString(R.string.msg_for_disabled_auto_play_2)
        countdownView.text = text
    }
}
