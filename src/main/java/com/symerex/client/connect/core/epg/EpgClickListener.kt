package com.symerex.client.connect.core.epg

import android.view.View
import androidx.leanback.widget.Action
import app.series.EpisodeContent
import app.tv.details.ContentRowPresenter
import com.symerex.client.rest.data.MediaData
import tv.inline.ContentWrapper

/**
 * A play button of a TV details row, picked by [kind]:
 * [KIND_OTT_PLAY] opens the OTT provider's app for [first] (the provider's MediaData; without
 * one nothing happens), [second] being the row presenter and [third] the row's model;
 * [KIND_WATCH] plays the episode of [second] (an EpisodeContent) through [first]'s (the row
 * presenter's) action listener, as the user's choice.
 */
class EpgClickListener(val first: Any?, val second: Any, val third: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            KIND_OTT_PLAY -> {
                val media = first as MediaData? ?: return
                val presenter = second as ContentRowPresenter<*, *>
                val model = third as ContentWrapper
                presenter.deeplinkHandler.openOttDeeplink(presenter.activity, media, model.getContentData())
            }
            KIND_WATCH -> {
                val presenter = first as ContentRowPresenter<*, *>
                val content = second as EpisodeContent
                presenter.actionListener.onAction(Action(ACTION_PLAY), content.episode, true)
            }
            else -> throw IllegalStateException("No play button of kind $kind")
        }
    }

    companion object {
        const val KIND_OTT_PLAY = 1
        const val KIND_WATCH = 2
        /** The details screen's play action (its listener plays the item). */
        const val ACTION_PLAY = 1L
    }
}
