/*
 * Loads a series' recordings and shows them on the owning list fragment. `loadRecordings` shows
 * the spinner and starts a refresh (series mode) or a sync (otherwise) on the io scheduler, with
 * results delivered on the main thread. Success goes to an action object built from this presenter
 * and the code 11. Failure is logged and shown as an error alert. `showContent` then fills the
 * fragment's summary, title and module list, so `model` must be assigned before either step runs.
 */
package com.symerex.client.connect.mobile.recordings

import alert.AlertBuilder
import alert.ErrorAlert
import android.view.View
import app.action.ActionCallback as FragmentAction
import app.errors2.RequestTag
import app.guide.AppUtils
import app.launcher.RankComparator
import modules.ModuleItem
import app.series.EpisodeContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections

class SeriesRecordingsPresenter(private val isSeries: Boolean, private val fragment: SeriesRecordingsListFragment) {

    /**
     * Being `lateinit`, reading this before it is assigned throws, so the owner must set it before
     * calling `loadRecordings` or `onRecordingsRefreshed`.
     */
    internal lateinit var model: SeriesRecordingTask
    /**
     * Keeps the running refresh so that a new load can dispose the previous one first.
     */
    var subscription: CallbackCompletableObserver? = null
    var recordingsDisposable: Disposable? = null
    /**
     * Fetched once from the dependency provider when the presenter is constructed;
     * `recordingsSource` hands out this same instance.
     */
    private val recordingsStore: RecordingsRefreshPolicyHandler =
        AppManager.dependencies.refreshPolicyHandlerProvider.get()

    /** The recordings' refresh policy, which the list refreshes through and hears updates from. */
    val recordingsSource: RecordingsRefreshPolicyHandler
        get() = recordingsStore

    fun loadRecordings() {
        fragment.showSpinner()
        // Disposing the earlier refresh keeps a stale completion from updating the list after a
        // newer load has begun.
        if (subscription != null) {
            subscription!!.dispose()
        }
        subscription = null
        val refreshOperation = if (isSeries) model.refreshRecordings() else model.syncRecordings()
        // The cast relies on RxJava's two-callback `Completable.subscribe` returning a
        // `CallbackCompletableObserver`.
        subscription = refreshOperation.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(FragmentAction(this, 11), { throwable: Throwable ->
                AppLogger.getInstance().error(RecordingsTags.TAG, throwable.message)
                // attach a network diagnostic code to the alert when the failure carries one
                val diagnosticCode = RestUtil.diagnosticCode(throwable)
                // With a diagnostic code, a "NET" request tag gets that code as its sequence and
                // records the error, and its built key becomes the alert code. Without one, the
                // alert gets a null code.
                val errorCode = if (diagnosticCode != null) {
                    val requestTag = RequestTag("NET")
                    requestTag.sequence = diagnosticCode.toInt()
                    requestTag.recordError(throwable)
                    requestTag.buildKey()
                } else {
                    null
                }
                val alert: AlertBuilder = ErrorAlert.ErrorAlertBuilder(throwable)
                alert.setCode(errorCode)
                alert.showAlert()
            }) as CallbackCompletableObserver
    }

    /** The refresh completed: the list the mode loaded is shown (scheduled: [refreshRecordings]'s; recorded: the synced ones). */
    fun onRecordingsRefreshed() = showContent(if (isSeries) model.refreshedRecordings else model.filteredRecordings)

    /**
     * A null list leaves the modules untouched, but the spinner, title, screen log and menu are
     * still updated.
     */
    fun showContent(recordings: List<ContentData>?) {
        // update the summary view
        if (!isSeries) {
            // if there are recordings, sort them with the proper comparator
            if (StringUtils.isNotEmpty(recordings)) {
                // Sorts the caller's list in place, and only in the non-series mode. An empty or
                // null list is skipped.
                Collections.sort(recordings, RankComparator(2))
            }
            // The same text also serves as the content description for accessibility.
            val summary = model.buildSummaryText()
            fragment.seriesEpisodeCountAndHoursText.visibility = View.VISIBLE
            fragment.seriesEpisodeCountAndHoursText.text = summary
            fragment.seriesEpisodeCountAndHoursText.contentDescription = summary
        }

        // hide the spinner and update the title
        fragment.hideSpinner()
        val seriesContent = fragment.model.contentTitle
        val titleFormat =
            if (fragment.isScheduled) 2132018905 else 2132018900
        fragment.setActionBarTitle(fragment.resourceProvider.format(titleFormat, seriesContent))
        AppLogger.getInstance().contentInfo.updateSeriesData(fragment.model.seriesContent)
        AppUtils.logScreenView(fragment.title)
        if (recordings != null) {

            // clear and add new entries
            fragment.modules.clear()
            // An empty list shows the no-results text built from the series title and the
            // `{SERIES_TITLE}` placeholder. It also hides the summary, even the one just made
            // visible above.
            if (recordings.isEmpty()) {
                fragment.noResultsTextView.setText(AppManager.dependencies.getLocalizedStrings().formatWithReplacements(
                    2132018763,
                    ImmutableMap.of(fragment.model.contentTitle, "{SERIES_TITLE}")
                ))
                fragment.noResultsTextView.setVisibility(View.VISIBLE)
                fragment.seriesEpisodeCountAndHoursText.visibility = View.GONE
            } else {
                // Each recording becomes an episode item with its own card presenter, whose
                // callbacks point back at the fragment.
                for (recording in recordings) {
                    val item = ModuleItem(
                        EpisodeContent(recording),
                        RecordingCardPresenter(fragment.isScheduled).also { it.callbacks = fragment })
                    fragment.modules.add(item)
                }
            }
            // A full data-set change is signalled because the list was cleared and rebuilt.
            fragment.moduleAdapter.notifyDataSetChanged()
        }
        // The options menu is rebuilt after this flag changes, so it reflects whether the model is
        // recorded.
        fragment.isRecordingComplete = model.isRecorded
        fragment.requireActivity().invalidateOptionsMenu()
    }
}
