/*
 * Builds one full-width spinner row per holder. Each bind fills it with one label per season,
 * preselects the flagged season and only then attaches a listener. A pick is sent to callbacks
 * before the selected flags change, so the receiver still sees the previous flags.
 */
package presenters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.seasons.SeasonItem
import app.series.SeasonProvider
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.R
import modules.ItemPresenter
import modules.ModuleCallbacks

/**
 * The season picker row of the phone's series details page: its item is the series'
 * SeasonProvider. Picking a season hands its SeasonItem to [callbacks] as action 3 while the item
 * still tells whether it is the season on show; the picked season is then the selected one.
 */
class ItemClickHandler : ItemPresenter {

    /**
     * Must be assigned before the user picks a season, or the listener's first call throws the
     * lateinit error.
     */
    lateinit var callbacks: ModuleCallbacks

    class SeasonViewHolder(val spinner: Spinner) : RecyclerView.ViewHolder(spinner)

    override fun getItemViewType(): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val spinner = Spinner(parent.context)
        spinner.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return SeasonViewHolder(spinner)
    }

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder?) {
        val spinner = (holder as SeasonViewHolder).spinner
        val seasons: List<SeasonItem> = (item as SeasonProvider).seasons
        val label = AppManager.dependencies.getLocalizedStrings().getString(R.string.season)
        // The label and number are joined with no separator, so any space has to come from the
        // string resource.
        val adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_item,
                seasons.map { label + it.seasonNumber })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Detaching the previous bind's listener keeps it, with its old season list, from acting
        // on the new adapter and selection.
        spinner.onItemSelectedListener = null
        spinner.adapter = adapter
        // With no season flagged, indexOfFirst gives -1 and the spinner keeps its default
        // position.
        val shown = seasons.indexOfFirst { it.selected }
        if (shown >= 0) {
            spinner.setSelection(shown, false)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val picked = seasons[position]
                callbacks.onAction(ACTION_SEASON_SELECTED, picked)
                for (season in seasons) {
                    // Comparing by identity marks exactly the picked entry, even when two seasons
                    // compare equal.
                    season.selected = season === picked
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    companion object {
        const val VIEW_TYPE = 0x5f
        const val ACTION_SEASON_SELECTED = 3
    }
}
