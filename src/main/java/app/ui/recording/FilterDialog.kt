/*
 * Shows the list of genre or rating filters in a dialog whose list is driven by FilterAdapter.
 * filterType must be set before onCreate runs, because it picks the list contents, the adapter's
 * behaviour and which active filter to scroll to. The list always begins with the model's "all"
 * filter.
 */
package app.ui.recording

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.mobile.R
import app.ui.util.BaseDialog
import filter.Filter
import filter.FilterModel
import app.filter.ClickActionListener as ViewClickListener

internal class FilterDialog(
    private val filterModel: FilterModel,
    context: Context
) : BaseDialog(context, R.style.Theme_RecordingDialog, 0) {

    /**
     * Any value other than "Genre" makes the dialog show ratings.
     */
    @JvmField var filterType = "Genre"
    lateinit var filterRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_list)
        // The title label gets its own click listener, separate from the row listeners set by the
        // adapter.
        findViewById<TextView>(R.id.title_label).setOnClickListener(ViewClickListener(this, 16))
        filterRecyclerView = findViewById(R.id.list)

        // The "all" entry comes first, followed by the configured filters
        val allItems: ArrayList<Filter> = if (filterType == "Genre") {
            ArrayList(listOf(filterModel.allGenreFilter) + filterModel.getGenreFilters(filterModel.config.genres))
        } else {
            ArrayList(listOf(filterModel.allRatingFilter) + filterModel.getGenreFilters(filterModel.config.ratings))
        }

        val adapter = FilterAdapter(filterType, allItems, filterModel)
        filterRecyclerView.adapter = adapter
        filterRecyclerView.layoutManager = LinearLayoutManager(context)

        val activeFilter = if (filterType == "Genre") filterModel.activeGenre else filterModel.activeRating
        if (activeFilter != null) {
            // indexOf returns -1 when the active filter is not in the list. Index 0 is the "all"
            // entry, which is already at the top, so only positions of 1 or more need a scroll.
            val position = allItems.indexOf(activeFilter)
            if (position > 0) {
                filterRecyclerView.scrollToPosition(position)
            }
        }
    }
}
