package app.tv.details

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.disk.LocalizedStrings
import app.seasons.SeasonItem
import com.symerex.client.connect.core.ui.AnimatedButton

/**
 * The season row of the TV series/episode details screen: one focusable chip per season, labelled
 * "Season N" (an item whose name is not a number, such as "Show only", shows its name as is). The
 * season on show is drawn selected; a click on a chip hands its season to [episodeHandler].
 */
class EpisodePresenter2 : Presenter() {

    /** The strings the chips are labelled with. */
    var resources: LocalizedStrings? = null

    /** Told which season was picked. */
    var episodeHandler: RowPresenterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val chip = AnimatedButton(parent.context)
        chip.isFocusable = true
        chip.isFocusableInTouchMode = true
        return ViewHolder(chip)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val season = item as SeasonItem
        val chip = viewHolder.view as AnimatedButton
        val number = season.seasonNumber
        chip.text = if (number.isNotEmpty() && number.all { it.isDigit() }) {
            (resources?.resolveString(R.string.season) ?: "") + number
        } else {
            number
        }
        chip.isSelected = season.selected
        chip.setOnClickListener { episodeHandler?.onSeasonSelected(season) }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        viewHolder.view.setOnClickListener(null)
    }

    /** The screen's item click listener; DetailsSeriesEpisodeFragment, its only user, sets itself. */
    var restClickListener: androidx.leanback.widget.BaseOnItemViewClickedListener<*>? = null

    /** The screen whose error dialog shows this row's failures (a pagedata.ContentLoadListener: showError); DetailsSeriesEpisodeFragment, its only user, sets itself. */
    var errorDialogListener: Any? = null
}
