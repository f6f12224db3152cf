package com.symerex.client.connect.tv.search

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.core.search.SearchSections
import com.symerex.client.connect.tv.R
import threading.AppSchedulerProvider

/**
 * The TV search screen. A deep link's search (its query, or a recommendations path) arrives as
 * the screen's flow action; at most one search screen stands in the back stack.
 *
 * It searches through core.search's [SearchModel] (TV shows, channels, episodes, movies and upcoming programs at
 * once) and lists each section that found something under its title, in the sections' display order; choosing an
 * item opens its TV details (BrowseController.openDetails; core.search's [SearchSections] lists them). An empty query searches nothing and shows
 * no results and no error.
 */
class SearchFragment : PlaybackBaseFragment(), SearchModel.SearchListener {

    /** The query the screen opened with (argument [ARG_QUERY], else the flow action's "q"); null for an empty search. */
    val query: String?
        get() = arguments?.getString(ARG_QUERY) ?: flowAction?.uri?.getQueryParameter("q")

    /** Runs the searches of this screen and hands their sections back to it. */
    lateinit var model: SearchModel

    /** The sections shown now, in display order (only those that found something). */
    var sections: List<SearchModel.SearchResult> = emptyList()
        private set

    /** A search is running. */
    var searching = false
        private set

    /** The last search failed (its error text shows instead of results). */
    var failed = false
        private set

    private var queryView: EditText? = null
    private var resultsView: LinearLayout? = null

    override fun getTitle(): String = "Search"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useDefaultView = false
        model = SearchModel(this, AppManager.dependencies.getProfileManager(), AppSchedulerProvider())
        model.fragment = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        queryView = EditText(context).apply {
            id = R.id.search_query
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setText(query)
            setOnEditorActionListener { view, actionId, event ->
                val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) search(view.text.toString())
                actionId == EditorInfo.IME_ACTION_SEARCH || enter
            }
        }
        resultsView = LinearLayout(context).apply {
            id = R.id.search_results
            orientation = LinearLayout.VERTICAL
        }
        column.addView(queryView)
        column.addView(resultsView)
        return ScrollView(context).apply { addView(column) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        search(query)
    }

    /** Searches for [text] (trimmed); an empty text stops any search under way and clears the results. */
    fun search(text: String?) {
        val typed = text?.trim().orEmpty()
        if (typed.isEmpty()) {
            model.subscription?.dispose()
            searching = false
            failed = false
            show(emptyList())
            return
        }
        model.searchAllTypes(typed)
    }

    override fun onSearchStarted() {
        searching = true
        failed = false
    }

    override fun onSearchError() {
        searching = false
        failed = true
        show(emptyList())
    }

    override fun onResultsLoaded(result: List<SearchModel.SearchResult>) {
        searching = false
        show(SearchSections.found(result))
    }

    /** The model hands suggestions to its screen; this screen lists results only, so it keeps none. */
    override fun onSuggestionsLoaded(suggestions: List<String>) {
    }

    private fun show(found: List<SearchModel.SearchResult>) {
        sections = found
        SearchSections.show(resultsView ?: return, found, failed, { uiInterface?.openDetails(it, null) }) { activity }
    }

    override fun onDestroy() {
        model.subscription?.dispose()
        super.onDestroy()
    }

    companion object {
        const val ARG_QUERY = "query"
    }
}
