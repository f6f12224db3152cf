/*
 * Holds the active rating and genre, turns them into a query string through localized strings, and
 * notifies a Fragment listener. Genre picks sent to genreSubject are debounced by a configured
 * delay and applied on the main thread, while ratings are set directly. Both setters ignore a
 * filter whose dictionaryKey matches the active one. Genre options are read from client config as
 * lists of string maps.
 */
package filter

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.filters.FilterConfig
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Locale
import java.util.concurrent.TimeUnit

class FilterModel(@JvmField val config: FilterConfig) {

    /**
     * Typed as Fragment, but the setters cast it to FilterListener, so an assigned Fragment that
     * doesn't implement it throws ClassCastException.
     */
    @JvmField
    var listener: Fragment? = null

    private val dictionary = AppManager.dependencies.getLocalizedStrings()
    private val clientConfig = AppManager.dependencies.getClientConfig()

    @JvmField
    val allGenreFilter = Filter("filter_genre_all", "")

    @JvmField
    val allRatingFilter = Filter("filter_ratings_all", "")

    var activeRating: Filter? = allRatingFilter
        private set

    var activeGenre: Filter? = allGenreFilter
        private set

    /**
     * Only the last genre emitted within the debounce delay reaches setActiveGenre.
     */
    val genreSubject = PublishSubject.create<Filter>()

    @JvmField
    var debounceSubscription: Disposable?

    init
    {
        // E.g. with a 500 ms delay, two genres emitted 200 ms apart apply only the second, 500 ms
        // after it. An error goes to GenreErrorLogger and ends this subscription.
        debounceSubscription = genreSubject
            .debounce(
                clientConfig.getLong("filter_genre_auto_select_delay_ms_v2"),
                TimeUnit.MILLISECONDS,
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::setActiveGenre, GenreErrorLogger)
    }

    /**
     * Looks up each active filter's dictionaryKey, lowercases with Locale.ROOT, and adds the
     * separator only when both parts are non-empty; e.g. "TV-14" and "Comedy" give
     * "rating:tv-14|genre:comedy", a genre alone gives "genre:comedy".
     */
    fun buildFilterQuery(): String {

        val rating = activeRating
        val currentRating: String = if (rating != null) dictionary.lookupString(rating.dictionaryKey) else ""
        val genre = activeGenre
        val currentGenre: String = if (genre != null) dictionary.lookupString(genre.dictionaryKey) else ""

        return buildString {
            // Handle ratings
            if (StringUtils.isNotEmpty(currentRating)) {
                append("rating:").append(currentRating.lowercase(Locale.ROOT))
                if (StringUtils.isNotEmpty(currentGenre)) {
                    append("|")
                }
            }

            if (StringUtils.isNotEmpty(currentGenre)) {
                append("genre:").append(currentGenre.lowercase(Locale.ROOT))
            }
        }
    }


    /**
     * Matches on dictionaryKey only, so a filter with the same key but another searchValue counts
     * as active.
     */
    fun isActiveGenre(filter: Filter): Boolean
    {
        return filter.dictionaryKey == activeGenre?.dictionaryKey
    }

    /**
     * A config key that doesn't exist yields an empty list; entries whose dictionary_key or
     * search_value is missing or empty are skipped. The !! throws if extractConfigKey returns
     * null.
     */
    fun getGenreFilters(key: String): ArrayList<Filter>
    {
        val configKey = ClientUtils.extractConfigKey(key)
        val filters = arrayListOf<Filter>()

        if (clientConfig.hasKey(configKey!!))
        {
            val genres = clientConfig.getValue(configKey) as ArrayList<Map<String, String>>
            var dictionaryKey: String
            var searchValue: String
            for (genre in genres)
            {
                if (StringUtils.isNotEmpty(genre["dictionary_key"]) &&
                    StringUtils.isNotEmpty(genre["search_value"]))
                {
                    dictionaryKey = genre["dictionary_key"] as String
                    searchValue = genre["search_value"] as String
                    filters.add(Filter(dictionaryKey, searchValue))
                }
            }
        }

        return filters
    }

    /**
     * Stores and notifies only when the key differs.
     */
    fun setActiveGenre(genreFilter: Filter)
    {
        AppLogger.getInstance().debug("FilterModel", "onGenreActive: $genreFilter")
        if (!isActiveGenre(genreFilter))
        {
            activeGenre = genreFilter
            if (this.listener != null)
            {
                (this.listener as FilterListener).onGenreChanged(genreFilter)
            }
        }
    }

    fun setActiveRating(ratingFilter: Filter)
    {
        AppLogger.getInstance().debug("FilterModel", "Active Rating : $ratingFilter")
        if (ratingFilter.dictionaryKey == activeRating?.dictionaryKey)
        {
            return
        }

        activeRating = ratingFilter
        if (listener != null)
        {
            (listener as FilterListener).onRatingChanged(ratingFilter)
        }
    }

    /**
     * The active filters as the analytics filter event names them (buildFilterQuery, e.g.
     * "rating:pg|genre:drama"); empty when no filter is set. Read by app.browse.BrowseBaseFragment.
     */
    fun getSearchValue(): String = buildFilterQuery()
}
