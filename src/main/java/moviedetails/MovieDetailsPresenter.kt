package moviedetails

import app.series.MovieContent
import app.series.RelatedContentLoader
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.details.MovieDetailsActivity
import io.reactivex.rxjava3.core.Single

/**
 * Loads the phone's movie details page: the movie (detailsSource, loaded by the page) becomes
 * the header row, its related items (getNetwork) the rows below it.
 */
class MovieDetailsPresenter {

    lateinit var view: MovieDetailsActivity

    /** The page's activity ([view]), which a load error closes. */
    val activity: MovieDetailsActivity
        get() = view

    var detailsSource: MovieContent? = null

    /** The movie is loaded: it is the page's item and its first row. */
    fun onDetailsLoaded() {
        val source = detailsSource ?: return
        view.contentData = source.content()
        view.items!!.add(0, source)
        view.refreshUI(null)
    }

    /** The items related to the loaded movie. */
    fun getNetwork(): Single<List<ContentData>> = RelatedContentLoader().loadRelatedContent(view.contentData)

    /** The related items go below the header. */
    fun getContent(related: List<ContentData>) {
        view.items!!.addAll(related)
    }

    /** The whole page is loaded; it is not loaded again on resume. */
    fun onSuccess() {
        view.pageState.loaded = true
        view.refreshUI(null)
    }
}
