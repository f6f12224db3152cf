package com.symerex.client.connect.tv.presenters

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import app.pcd.tv.FilterListener
import com.symerex.client.connect.core.pcd.PCDFilterData

/**
 * Draws the options (PCDFilterData) of a filter row as focusable cards of [style] (e.g.
 * "small_logo", "button"); picking one goes to [listener].
 */
open class FilterOptionPresenter(val listener: FilterListener, val style: String) : Presenter() {

    /** Poster options: the card is drawn taller, as a poster. */
    var posterStyle = false

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val card = TextView(parent.context)
        card.isFocusable = true
        card.isFocusableInTouchMode = true
        card.tag = style
        if (posterStyle) {
            card.minLines = POSTER_LINES
        }
        return FilterViewHolder(card, listener)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        (viewHolder as FilterViewHolder).bind(item as PCDFilterData)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    private companion object {
        const val POSTER_LINES = 3
    }
}

/** Filter options drawn as posters (templates of small posters). */
class PosterRowPresenter(listener: FilterListener, style: String) : FilterOptionPresenter(listener, style)
