package com.symerex.client.connect.tv.presenters

import android.view.ViewGroup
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

    /**
     * Whether every card shows its info area (the option's name); off, only the focused card shows
     * it (app.tv.focus.FocusChangeHandler kind 1).
     */
    var showInfo = true

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val card = OptionCard(parent.context)
        if (posterStyle) {
            card.infoArea.minLines = POSTER_LINES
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
