package com.symerex.client.connect.mobile.search.suggestion

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.content3.ResponseMapper
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.search.SearchModel
import com.symerex.client.connect.core.search.SearchSections
import com.symerex.client.connect.core.search.SuggestionsConsumer
import com.symerex.client.connect.mobile.R
import com.symerex.client.rest.data.SearchSuggestionResponse
import com.symerex.platform.guide.rest.FrontendApi
import content.ContentSearchFragment
import threading.AppSchedulerProvider

/**
 * The phone's search screen. While a query is typed, the guide's suggest call (FrontendApi's v5.1
 * getSearchSuggestion) gives the titles that match it (app.content3.ResponseMapper kind 24), which
 * core.search's SuggestionsConsumer hands to this screen to list under the field; choosing one, or
 * sending the query from the keyboard, searches through core.search's [SearchModel] (TV shows,
 * channels, episodes, movies and upcoming programs) and lists each section that found something
 * under its title. An empty query searches nothing and shows no results and no error.
 */
class SuggestionFragment : Fragment(), SearchModel.SearchListener, SearchModel.SearchView, ContentSearchFragment {

    /** The query searched for (set as it is sent); null before the first. */
    override var query: String? = null

    lateinit var model: SearchModel

    /** The suggestions listed now, for the text typed. */
    var suggestions: List<String> = emptyList()
        private set

    /** The sections shown now, in display order (only those that found something). */
    var sections: List<SearchModel.SearchResult> = emptyList()
        private set

    /** The last search failed (its error text shows instead of results). */
    var failed = false
        private set

    private var suggestionRequest: rx.Subscription? = null
    private var queryView: EditText? = null
    private var suggestionsView: LinearLayout? = null
    private var resultsView: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = loadSuggestions(s?.toString().orEmpty())
            })
            setOnEditorActionListener { view, actionId, event ->
                val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    query = view.text.toString()
                    search()
                }
                actionId == EditorInfo.IME_ACTION_SEARCH || enter
            }
        }
        suggestionsView = LinearLayout(context).apply { id = R.id.search_suggestions; orientation = LinearLayout.VERTICAL }
        resultsView = LinearLayout(context).apply { id = R.id.search_results; orientation = LinearLayout.VERTICAL }
        column.addView(queryView)
        column.addView(suggestionsView)
        column.addView(resultsView)
        // Opaque and clickable: the screen lies over the main screen's tabs.
        return ScrollView(context).apply { addView(column); setBackgroundColor(Color.WHITE); isClickable = true }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The query is typed at once.
        queryView?.requestFocus()
        // Back closes the screen (the main screen's own back goes to its first tab).
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                parentFragmentManager.popBackStack()
            }
        })
    }

    /** Asks for the suggestions of [text] (trimmed); an empty text asks nothing and lists none. */
    fun loadSuggestions(text: String) {
        suggestionRequest?.unsubscribe()
        val typed = text.trim()
        if (typed.isEmpty()) {
            showSuggestions(ArrayList())
            return
        }
        val api = AppManager.dependencies.getRestConnector().getNewService(FrontendApi::class.java)
        @Suppress("UNCHECKED_CAST")
        suggestionRequest = api.getSearchSuggestion(typed, SUGGESTION_COUNT.toString(), null)
            .map { ResponseMapper(24).apply(Gson().run { fromJson(toJsonTree(it), SearchSuggestionResponse::class.java) }) as MutableList<String?> }
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ SuggestionsConsumer(model).accept(it) }, { showSuggestions(ArrayList()) })
    }

    override fun showSuggestions(suggestions: MutableList<String?>) {
        this.suggestions = suggestions.filterNotNull()
        val list = suggestionsView ?: return
        list.removeAllViews()
        for (suggestion in this.suggestions) {
            list.addView(TextView(list.context).apply {
                text = suggestion
                setOnClickListener {
                    query = suggestion
                    search()
                }
            })
        }
    }

    /** Searches for [query] (trimmed); an empty one stops any search under way and clears the results. */
    override fun search() {
        val typed = query?.trim().orEmpty()
        showSuggestions(ArrayList())
        if (typed.isEmpty()) {
            model.subscription?.dispose()
            failed = false
            show(emptyList())
            return
        }
        model.searchAllTypes(typed)
    }

    override fun onSearchStarted() {
        failed = false
    }

    override fun onSearchError() {
        failed = true
        show(emptyList())
    }

    override fun onResultsLoaded(result: List<SearchModel.SearchResult>) {
        show(SearchSections.found(result))
    }

    override fun onSuggestionsLoaded(suggestions: List<String>) = showSuggestions(suggestions.toMutableList())

    private fun show(found: List<SearchModel.SearchResult>) {
        sections = found
        SearchSections.show(resultsView ?: return, found, failed) { activity }
    }

    override fun onDestroy() {
        suggestionRequest?.unsubscribe()
        model.subscription?.dispose()
        super.onDestroy()
    }

    companion object {
        /** How many suggestions are asked for. */
        const val SUGGESTION_COUNT = 10
    }
}
