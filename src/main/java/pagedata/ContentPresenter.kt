package pagedata

import app.series.CombinedSeasonProvider
import app.series.EpisodeContent
import app.series.EpisodeLists
import app.series.RelatedContentLoader
import app.series.SeasonProvider
import app.stats.DispatchRunnable
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The phone's series/episode details page presenter. [load] loads the page's item from [request]
 * (a series, or an episode), shows it (DispatchRunnable kind 15: the episode, else the series),
 * then loads the series' seasons (its episodes joined with its recordings) with the first
 * season's rows, and the item's related content, each handed to [listener]. Picking a season
 * loads its rows ([loadSeasons]); picking another episode loads it again ([loadDetails]). Loads
 * run on the io scheduler and report on the main thread; disposing what [load] returns, or [destroy], stops
 * every load still running.
 */
class ContentPresenter {

    var listener: ContentLoadListener? = null

    lateinit var request: ContentRequest

    /** The seasons of the series shown, once the page item has loaded (null for a lone item). */
    var seasonProvider: SeasonProvider? = null

    private val disposables = CompositeDisposable()

    fun load(): Disposable {
        val page = request.createPageSource()
        request.pageSource = page
        disposables.add(page.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    DispatchRunnable(payload = this@ContentPresenter, taskId = 15).run()
                    loadSections()
                }, Consumer { e -> listener?.showError(e) }))
        return disposables
    }

    /** Stops every load still running (the page is going away). */
    fun destroy() {
        disposables.dispose()
    }

    /** The rows of one season of the series shown; a failed load reports no rows. */
    fun loadSeasons(seasonNumber: String) {
        val provider = seasonProvider ?: return
        disposables.add(provider.loadSeasonsFor(seasonNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lists -> listener?.onSectionsLoaded(lists, seasonNumber) },
                        { listener?.onSectionsLoaded(null, seasonNumber) }))
    }

    /** Loads the picked item again (its latest state) and hands it to the listener. */
    fun loadDetails(content: ContentData) {
        val episode = EpisodeContent(content)
        disposables.add(episode.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action { listener?.onDataRefreshed(episode.episode ?: content) },
                        Consumer { e -> listener?.showError(e) }))
    }

    private fun loadSections() {
        val shown: ContentData? = request.episode?.episode ?: request.series?.content
        val seriesId = request.series?.seriesId ?: request.episode?.episode?.seriesId
        if (seriesId.isNullOrEmpty()) {
            // An item outside a series has no season rows.
            listener?.onSectionsLoaded(null, null)
        } else {
            if (request.series == null) {
                // the shown episode's series, which its title's tap shows (the page's seriesContent)
                val series = request.seriesOf(seriesId)
                disposables.add(series.load()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ request.episodeSeries = series }, { listener?.showError(it) }))
            }
            val provider = CombinedSeasonProvider(seriesId, request.profileId, false)
            seasonProvider = provider
            disposables.add(provider.load()
                    .andThen(Single.defer { provider.loadSeasonsFor(provider.firstSeasonId) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ lists -> showSeasons(provider, lists) }, { showSeasons(provider, null) }))
        }
        disposables.add(RelatedContentLoader().loadRelatedContent(shown)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items -> listener?.onItemsLoaded(items) }, { listener?.onItemsLoaded(emptyList()) }))
    }

    private fun showSeasons(provider: SeasonProvider, lists: EpisodeLists?) {
        listener?.addRelatedSection(provider, lists)
        listener?.onSectionsLoaded(lists, provider.firstSeasonId)
    }
}
