/*
 * Binds Filter items to a row holding two buttons. The entry whose dictionaryKey is
 * filter_ratings_all fills the all button with a rating label and stores that button. Any other
 * entry fills the genre button and underlines it when the model reports that genre active.
 * FilterFocusListener writes genreFocused, allFocusable and allButton back onto this presenter, so
 * focus in one row changes how the all button is bound later. Unbinding hides both buttons.
 */
package app.tv.filter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.tv.R
import app.disk.LocalizedStrings
import filter.Filter
import filter.FilterModel
import app.filter.ClickActionListener
import app.filter.FocusChangeHandler

class FilterPresenter(
    val dictionary: LocalizedStrings,
    @JvmField val filterModel: FilterModel,
) : Presenter() {

    class FilterListRowViewHolder(itemView: View) : Presenter.ViewHolder(itemView) {
        val genreButton: AnimatedButton = itemView.findViewById(R.id.filter_genre)
        val allButton: AnimatedButton = itemView.findViewById(R.id.filter_all)
    }

    /**
     * FilterFocusListener sets this on genre focus and FilterRowPresenter reads it. No code here
     * clears it.
     */
    @JvmField var genreFocused = false
    var allFocusable = false
    var allButton: AnimatedButton? = null

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_row_item, parent, false)
        return FilterListRowViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val holder = viewHolder as FilterListRowViewHolder
        val filter = item as Filter
        // The label is the filter_ratings string, a space, then the active rating's string.
        // activeRating must be non-null, or the !! throws.
        if ("filter_ratings_all" == filter.dictionaryKey) {
            val all = holder.allButton.also { allButton = it }
            val ratingName = dictionary.lookupString("filter_ratings") + " " +
                    dictionary.lookupString(filterModel.activeRating!!.dictionaryKey)
            all.text = ratingName
            all.visibility = View.VISIBLE
            all.setOnClickListener(ClickActionListener(this, 10))
            all.onFocusChangeListener = FocusChangeHandler(this, 3)
            // This only ever turns focusability on. A false flag leaves the button's current
            // setting as it is.
            if (allFocusable) all.isFocusable = true
        } else {
            val name = dictionary.lookupString(filter.dictionaryKey)
            with(holder.genreButton) {
                visibility = View.VISIBLE
                text = name
                onFocusChangeListener = FilterFocusListener(this@FilterPresenter, filter, holder, 0)
            }
            val active = filterModel.isActiveGenre(filter)
            setUnderline(holder, active)
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
        val h = viewHolder as FilterListRowViewHolder
        h.allButton.visibility = View.GONE
        h.genreButton.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun setUnderline(holder: FilterListRowViewHolder, underline: Boolean) {
            if (underline && !holder.genreButton.isFocused) {
                holder.genreButton.paintFlags =
                    holder.genreButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            } else {
                holder.genreButton.paintFlags =
                    holder.genreButton.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
            }
        }
    }
}
