/*
 * Shows the available filters in a dialog list. onCreate inflates the layout, wires one text view
 * to a ClickDispatcher, attaches a FilterAdapter over the shared filter settings and scrolls to
 * the current selection. Dismissing clears the shared selection.
 */
package app.epg.filter

import alert.ClickDispatcher
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aggregator.TaskDispatcher
import app.ui.util.BaseDialog
import com.symerex.client.connect.core.epg.EpgStateHolder as EpgFilterSettings

class FilterDialog(context: Context?, val onFilterClickListener: TaskDispatcher) : BaseDialog(context, 2132083137) {

    /**
     * Taken from the singleton in init, so the dialog, its adapter and FilterClickListener all act
     * on the same settings.
     */
    val filterSettings: EpgFilterSettings
    lateinit var filterRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131624075)
        findViewById<TextView>(2131428884).setOnClickListener(ClickDispatcher(this, 5))
        filterRecyclerView = findViewById(2131427946)
        filterRecyclerView.adapter = FilterAdapter(filterSettings, onFilterClickListener)
        filterRecyclerView.layoutManager = LinearLayoutManager(context)
        val currentFilter = filterSettings.selectedFilter
        val filters = filterSettings.availableFilters
        currentFilter?.also {
            val indexOf = filters.indexOf(it)
            // Index 0 is already at the top, and -1 (a selection not in the list) is skipped; a
            // selection at index 3 scrolls to row 3.
            if (indexOf > 0) {
                filterRecyclerView.scrollToPosition(indexOf)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after every dismiss, including one that follows a choice, so each time the dialog
        // closes no filter is left selected.
        EpgFilterSettings.getInstance().selectedFilter = null
    }

    init {
        filterSettings = EpgFilterSettings.getInstance()
    }
}
