/*
 * Routes each value emitted by an observed stream to one screen, picking the handling by the fixed
 * updateId rather than by the value's type. Ids 0 to 4 each cast the fragment to one screen type
 * and the value to what that screen expects. Any other id is handled as a scheduled-recordings
 * error. Ids 0 and 1 are the home menu row and a sections load. Ids 2, 3 and 4 are a movie details
 * result, a progress spinner and a rebuild of the recorded list. Every branch returns after its
 * own work, so one emission never touches two screens.
 */
package app.screens

import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.lifecycle.Observer
import app.error.ErrorDialog
import app.home.HomeFragment
import app.cymevan.SectionsBaseFragment
import app.cymevan.SectionsObserver
import app.moviedetails.MovieDetailsViewModel
import app.moviedetails.RecommendationsConsumer
import app.moviedetails.RecommendationsErrorConsumer
import app.movies.MovieDetailsFragment
import app.movies.MovieDetailsRetryListener
import app.rows.RowHeader
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import app.aggregator.tiles.TileSection
import app.series.MovieContent
import app.series.RelatedContentLoader
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment
import com.symerex.client.connect.mobile.recordings.screens.ScheduledFragment
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver

/**
 * Both casts in each branch are unchecked, so updateId must match the fragment class and the
 * emitted value type; a mismatch throws ClassCastException on the first emission.
 */
class FragmentUpdateObserver(val fragment: Fragment, val updateId: Int) : Observer<Any?> {

    override fun onChanged(data: Any?) {
        val fragment = this.fragment
        when (updateId) {
            0 -> {
                // Add the navigation menu
                val list = data as List<MainNavDisplayItem>
                val home = fragment as HomeFragment
                AppLogger.getInstance().debug("e", "Main nav menu items updated")
                // Position 1 of rowsAdapter is replaced on every menu update, so the adapter must
                // already hold at least two rows.
                home.rowsAdapter.replace(1, MainNavRow(list))
                // The extra row is inserted once per HomeFragment: extraRowAdded stops later menu
                // updates from adding it again, and lite UX mode never adds it.
                if (!AppManager.dependencies.getProfileManager().isLiteUXMode() && !home.extraRowAdded) {
                    home.extraRowAdded = true
                    val presenter = home.cardPresenter
                    // The new row adapter starts empty and draws items with the home card
                    // presenter.
                    home.extraRowAdapter = ArrayObjectAdapter(presenter)
                    val title = AppManager.dependencies.getLocalizedStrings().getString(2132018753)
                    val header = RowHeader(title, 0)
                    val rowAdapter = home.extraRowAdapter
                    val row = ListRow(header, rowAdapter)
                    home.extraRow = row
                    // Index 2 places the extra row right after the menu row that sits at index 1.
                    home.rowsAdapter.add(2, row)
                    home.extraRow.headerItem.contentDescription = AppManager.dependencies.getLocalizedStrings().getString(2132018753)
                }
                return
            }
            1 -> {
                // load article
                val url = data as String
                val sections = fragment as SectionsBaseFragment
                if (StringUtils.hasText(url)) {
                    val ids = arrayOf(url)
                    // An earlier load still held in loadDisposable is disposed and
                    // cleared before the new request. A url without text does nothing.
                    val disposable = sections.loadDisposable
                    if (disposable != null) {
                        disposable.dispose()
                        sections.loadDisposable = null
                    }
                    // The loading indicator is shown before the request, and results are moved to
                    // the main thread before SectionsObserver updates the fragment.
                    sections.setLoadingVisible(true)
                    sections.dataSource.loadSections(*ids).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SectionsObserver(sections))
                }
                return
            }
            2 -> {
                // A null resource does nothing at all, not even hiding the progress indicator.
                val resource = data as MovieDetailsViewModel.DetailsResource?
                val details = fragment as MovieDetailsFragment
                if (resource != null) {
                    // The branch follows the ordinal of the status in resource.source. With 0,
                    // store holds ContentData. With 1, the network-error message is shown. With 2,
                    // listener holds a Throwable. Any other ordinal only hides progress.
                    val ordinal = (resource.source as DataRequestStatus).ordinal
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal == 2) {
                                // The message reads "c: get details error: " followed by the
                                // Throwable's toString, and the dialog's retry listener is bound
                                // to this fragment.
                                val message = StringBuilder("c").append(": get details error: ")
                                        .append(resource.listener as Throwable).toString()
                                val builder = ErrorDialog.Builder(message)
                                builder.setRetryListener(MovieDetailsRetryListener(details))
                                builder.setContext(details.context)
                                builder.show()
                            }
                        } else {
                            details.showNetworkError("c" + ": no network available")
                        }
                    } else {
                        // contentData is stored first because the unavailable check, the related
                        // load and the tracker all read it from the fragment.
                        details.contentData = resource.store as ContentData
                        // Unavailable content only reveals a view and adds no details row, but the
                        // related-content load below still runs in both cases.
                        if (details.contentData!!.isUnavailable()) {
                            details.view!!.findViewById<View>(2131427735).visibility = View.VISIBLE
                        } else {
                            val listAdapter = details.detailsAdapter as ArrayObjectAdapter
                            val content = details.contentData
                            val params = MovieContent.MovieBuilder(content!!)
                            // The MovieContent row goes in at position 0 so it leads the details
                            // adapter.
                            listAdapter.add(0, MovieContent(params))
                            details.selectedContent = details.contentData
                        }
                        val viewModel = details.viewModel
                        val content = details.contentData
                        // Related content is loaded on the io scheduler and delivered on the main
                        // thread, and its observer is kept in viewModel.relatedDisposable.
                        viewModel.relatedDisposable = RelatedContentLoader().load(content)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(RecommendationsConsumer(viewModel), RecommendationsErrorConsumer(viewModel)) as ConsumerSingleObserver<*>
                        if (details.playbackSession != null) {
                            AppLogger.getInstance().tracker.updateContentData(details.contentData)
                            if (details.arguments != null) {
                                val recordingId = details.arguments!!.getString("recordingid")
                                // With an INDIVIDUAL_RECORDING the type is "recording". Otherwise
                                // it is "catchup" only when the recordingtype argument equals
                                // "catchup", and in every other case it is an empty string.
                                val type = if (details.contentType == ContentData.Type.INDIVIDUAL_RECORDING) "recording"
                                        else if ("catchup" == details.arguments!!.getString("recordingtype")) "catchup"
                                        else ""
                                AppLogger.getInstance().tracker.update(recordingId, false, type)
                            }
                        }
                    }
                    // Progress is hidden for every non-null resource, whatever its status.
                    details.hideProgress()
                }
                return
            }
            3 -> {
                val status = data as LoadingStatus
                val manage = fragment as ManageRecordingsFragment
                // Only LOADING shows the progress view and every other status hides it; when
                // viewHolder is null the status is ignored.
                when (status) {
                    LoadingStatus.LOADING -> {
                        val viewHolder = manage.viewHolder
                        if (viewHolder != null) {
                            viewHolder.progressView.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        val viewHolder = manage.viewHolder
                        if (viewHolder != null) {
                            viewHolder.progressView.visibility = View.GONE
                        }
                    }
                }
                return
            }
            4 -> {
                val model = data as ManageRecordingsViewModel.RecordedData
                val recorded = fragment as RecordedFragment
                // Without shouldRefresh the list is rebuilt only when the views exist and hold no
                // items. For example, with three items already shown the update returns without
                // changing anything.
                if (!model.shouldRefresh) {
                    val current = recorded.views
                    if (current == null || !current.items.isEmpty()) {
                        return
                    }
                }
                val adapter = recorded.views
                if (adapter != null) {
                    val items = adapter.items
                    // Items are cleared and the adapter notified before rebuilding, so stale
                    // entries disappear even when the new data turns out empty.
                    items.clear()
                    val listAdapter = adapter.adapter
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged()
                    }
                    val list = model.movies
                    val empty = list.isEmpty()
                    val series = model.series
                    val emptyView = adapter.emptyView
                    // The empty message is shown only when both movies and series are empty.
                    if (empty && series.isEmpty()) {
                        if (items.isEmpty()) {
                            emptyView.text = recorded.localizedStrings.getString(2132018769)
                            emptyView.visibility = View.VISIBLE
                        }
                    } else {
                        emptyView.visibility = View.GONE
                        items.clear()
                        val title = recorded.getString(2132018767)
                        // The series section goes into items before the movie section, and it gets
                        // the localized action label before being added.
                        val section = TileSection(title, "", "", series, "poster_horizontal")
                        val label = recorded.localizedStrings.getString(2132018035)
                        section.actionLabel = label
                        adapter.addSection(section, "recorded_series")
                        adapter.addMovieSection(list)
                        val listAdapter2 = adapter.adapter
                        if (listAdapter2 != null) {
                            listAdapter2.notifyDataSetChanged()
                        }
                    }
                }
                return
            }
            else -> {
                // Any updateId outside 0–4 lands here. The error text is shown only when the views
                // exist and no modules are listed, so an error never covers scheduled items
                // already on screen.
                val state = data as ManageRecordingsViewModel.Error?
                val scheduled = fragment as ScheduledFragment
                if (state != null) {
                    val adapter = scheduled.views
                    if (adapter != null && adapter.modules.isEmpty()) {
                        val message = AppManager.dependencies.localizedStrings.getString(2132018850)
                        val emptyView = adapter.messageView
                        emptyView.text = message
                        emptyView.visibility = View.VISIBLE
                    }
                }
                return
            }
        }
    }
}
