/*
 * Builds and runs content searches for one query across five result types and hands the results to
 * a listener. search assembles a SearchRequest for a single type (sort order, ref type, category
 * and a schedule window), fetches it from a content data source, drops items the profile does not
 * allow and wraps the rest in one SearchResult. searchAllTypes starts all five searches and
 * narrows some sections by isPlayable. Unless history is disabled, it records the query. It merges
 * the sections into one list on the observe scheduler and delivers that list to the listener. Each
 * new call disposes the previous subscription first.
 */
package com.symerex.client.connect.core.search

import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.connect.core.util.RequestParamUtils as RequestDefaults
import com.symerex.client.connect.core.recording.SeriesQueryParams.Companion as RequestUtils
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.util.StringUtils as EmptyChecks
import com.symerex.client.util.TimeUtil
import com.symerex.client.connect.core.media.MediaPlaybackHelper as ContentTypeChecks
import app.di2.AppComponent
import history.SearchHistory
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import services.SchedulerProvider
import threading.AppSchedulerProvider
import io.reactivex.rxjava3.disposables.Disposable

class SearchModel(
    var listener: SearchListener?,
    val profileManager: ProfileManager,
    scheduler: AppSchedulerProvider
) {
    /**
     * Only its observeScheduler is used, as the thread on which searchAllTypes delivers results to
     * the listener.
     */
    val scheduler: SchedulerProvider = scheduler
    /**
     * Receives every query passed to searchAllTypes unless history is disabled.
     */
    var searchHistory: SearchHistory = SearchHistory(profileManager, SharedPrefsManager.getInstance(), null)
    /**
     * Holds the running merged search so that the next searchAllTypes call can dispose it before
     * starting over.
     */
    var subscription: Disposable? = null

    // The listener stays unset until it is assigned.
    constructor(profileManager: ProfileManager, scheduler: AppSchedulerProvider) : this(null, profileManager, scheduler)

    /**
     * Returns a cold Observable that emits exactly one SearchResult, possibly with no items, and
     * then completes, or emits an error. The fetch only starts on subscription and runs on the io
     * scheduler.
     */
    fun search(type: SearchType, query: String): Observable<SearchResult> {
        val request = SearchRequest()
        request.setRegion(AppManager.dependencies.getRegionProvider().regions)
        RequestDefaults.addDefaults(request)

        // UPCOMING sorts by earliest start time; every other type sorts newest year first. The
        // query goes in as "q" in both branches.
        if (type == SearchType.UPCOMING) {
            request.setSort("start_time,year", "asc,desc")
            request.addParam("q", query, false)
        } else {
            request.setSort("year,availability_time", "desc,desc")
            request.addParam("q", query, false)
        }

        // start and length of the searched schedule window, in seconds
        val startTimeSeconds: Long
        val durationSeconds: Long
        // The short window starts at the rounded current time and lasts 60 seconds. Otherwise the
        // window is the past week: 604800 s is 7 days, so for a rounded now of T it starts at T −
        // 604800 and ends at T.
        if (ChannelUtils.useShortTimeWindow()) {
            startTimeSeconds = TimeUtil.roundedNowSeconds(1)
            durationSeconds = 60L
        } else {
            startTimeSeconds = TimeUtil.roundedNowSeconds(5) - 604800L
            durationSeconds = 604800L
        }

        when (type) {
            SearchType.CHANNELS -> {
                request.setRefType(SearchRequest.RefType.CHANNEL)
                request.sortAscending = false
            }
            SearchType.TV -> {
                request.setRefType(SearchRequest.RefType.SERIES)
                request.sortAscending = true
            }
            SearchType.MOVIES -> {
                request.setRefType(SearchRequest.RefType.PROGRAM)
                // This second setRefType overrides the PROGRAM set just above, so when includeVod
                // is true the request ends with VOD.
                if (ContentTypeChecks.includeVod()) {
                    request.setRefType(SearchRequest.RefType.VOD)
                }
                request.addParam("category", "movies", false)
                // Only MOVIES and EPISODES use the window computed above.
                RequestUtils.putLong(request, "start_time", startTimeSeconds)
                RequestUtils.putLong(request, "timeslice", durationSeconds)
                request.sortAscending = true
                request.exactMatch = true
            }
            SearchType.EPISODES -> {
                request.setRefType(SearchRequest.RefType.PROGRAM)
                if (ContentTypeChecks.includeVod()) {
                    request.setRefType(SearchRequest.RefType.VOD)
                }
                request.addParam("category", "tv,sports,news,music", false)
                RequestUtils.putLong(request, "start_time", startTimeSeconds)
                RequestUtils.putLong(request, "timeslice", durationSeconds)
                request.sortAscending = true
                request.exactMatch = true
            }
            // UPCOMING ignores that window and always asks for the seven days starting at the
            // rounded current time, so it looks forward instead of back.
            SearchType.UPCOMING -> {
                request.setRefType(SearchRequest.RefType.PROGRAM)
                request.addParam("start_time", TimeUtil.roundedNowSeconds(5).toString(), false)
                request.addParam("timeslice", 604800.toString(), false)
                request.sortAscending = false
            }
        }

        // Channels are fetched from their own data source type; every other type shares the
        // search-result source.
        val contentType =
            if (type == SearchType.CHANNELS) ContentDataSource.Type.CHANNEL_SEARCH_RESULT else ContentDataSource.Type.SEARCH_RESULT

        // Each fetched item is checked against the profile, and the survivors are collected into
        // one list. An empty fetch therefore still yields a SearchResult with an empty list.
        return (ContentDataSourceFactory.createSource2(contentType) as ContentDataSource<SearchRequest>)
            .fetch(request)
            .filter { item: ContentData -> profileManager.isContentAllowed(item) }
            .toList()
            .map { items: List<ContentData> -> SearchResult(type, items) }
            .subscribeOn(Schedulers.io()).toObservable()
    }

    /**
     * The listener must be set before this is called: the !! below throws otherwise, but only
     * after history has already been updated.
     */
    fun searchAllTypes(query: String) {
        subscription?.dispose()

        // Only the TV section is dropped when it is empty, so the delivered list can hold four or
        // five sections.
        val tvResults = search(SearchType.TV, query).filter { result: SearchResult -> result.items.isNotEmpty() }
        val channelResults = search(SearchType.CHANNELS, query)
        // Movies and episodes keep only playable items, while upcoming keeps only the non-playable
        // ones, so an item lands in one group or the other.
        val movieResults = search(SearchType.MOVIES, query)
            .map { result: SearchResult -> SearchResult(result.type, result.items.filter { isPlayable(it) }) }
        val episodeResults = search(SearchType.EPISODES, query)
            .map { result: SearchResult -> SearchResult(result.type, result.items.filter { isPlayable(it) }) }
        val upcomingResults = search(SearchType.UPCOMING, query)
            .map { result: SearchResult -> SearchResult(result.type, result.items.filterNot { isPlayable(it) }) }

        if (!AppManager.isHistoryDisabled()) {
            searchHistory.addQuery(query)
        }

        // merge passes sections on in the order their searches finish, not in array order, and
        // toList delivers them once, together. If any single search fails, the listener gets
        // onSearchError and no partial results.
        val results = Observable.merge(
            Observable.fromArray(*arrayOf(tvResults, channelResults, episodeResults, movieResults, upcomingResults))
        )
            .observeOn(scheduler.observeScheduler())
            .toList()
        val searchListener = listener!!
        // onSearchStarted fires at subscription, before any section arrives.
        subscription = results
            .doOnSubscribe { searchListener.onSearchStarted() }
            .subscribe(
                { result -> searchListener.onResultsLoaded(result) },
                { searchListener.onSearchError() }
            )
    }

    companion object {
        /**
         * A PROGRAM counts when it is available. A SERIES counts only when its live children list
         * inventory ids. Any other ref type, VOD included, is false. Types are compared
         * case-insensitively with the RefType's string form.
         */
        fun isPlayable(item: ContentData): Boolean {
            if (item.refType.equals(SearchRequest.RefType.PROGRAM.toString(), true)) {
                return item.isAvailable()
            }
            if (!item.refType.equals(SearchRequest.RefType.SERIES.toString(), true)) {
                return false
            }
            val series = item.seriesData
            return series?.live_children?.let { EmptyChecks.hasItems(it.inventory_ids_list) } ?: false
        }
    }

    /** A screen that lists the suggestions for what is being typed (SuggestionsConsumer hands them to [fragment]). */
    interface SearchView {
        fun showSuggestions(suggestions: MutableList<String?>)
    }

    interface SearchListener {
        fun onSearchStarted()
        fun onSearchError()
        fun onResultsLoaded(result: List<SearchResult>)
        fun onSuggestionsLoaded(suggestions: List<String>)
    }

    /**
     * As an inner class, each instance keeps a reference to its SearchModel.
     */
    inner class SearchResult(type: SearchType, items: List<ContentData>) : SearchSection(type, items)

    /**
     * One section of results: its type and its contents, which the section filters narrow in place
     * ([SearchResult] is one, as [search] gives it; [items] is its contents).
     */
    open class SearchSection(val type: SearchType, var contents: List<ContentData>) {
        /**
         * An alias of contents: setting either property changes both.
         */
        var items: List<ContentData>
            get() = contents
            set(value) { contents = value }
    }

    /** The screen showing this model's results (the suggestions go to it, SuggestionsConsumer); null while none. */
    var fragment: Any? = null

    /** Whether the item can be watched now (available and not expired), as the section filters keep programs. */
    fun isAvailable(item: ContentData): Boolean = item.isAvailable()

    /**
     * Each type pairs an index with the string resource of its title.
     */
    enum class SearchType constructor(val displayIndex: Int, val titleId: Int) {
        CHANNELS(0, R.string.search_channels),
        TV(1, R.string.tv),
        MOVIES(2, R.string.movies),
        EPISODES(3, R.string.episodes_text),
        UPCOMING(4, R.string.upcoming)
    }

}
