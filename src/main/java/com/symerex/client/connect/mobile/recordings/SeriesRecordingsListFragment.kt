/*
 * Lists the episodes of one series recording and offers actions on the whole series from the
 * options menu. onCreateView reads the ref id and scheduled flag from the arguments. onViewCreated
 * builds the adapter, the presenter and the action handler. loadContent then creates the
 * SeriesRecordingTask model and hands it to the presenter. onResume resubscribes the presenter to
 * the recordings source, and onDestroyView disposes of those subscriptions. Item actions reach
 * onAction, which opens the per-recording actions dialog or starts playback.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreScreen
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.recording.RecordingViewHolder
import com.symerex.client.connect.core.recording.RetryCallback
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.mobile.DispatchingCallback
import com.symerex.client.connect.mobile.details.seriesepisode.BaseDetailsFragment
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import consumers.IndexedConsumer
import app.deeplink2.DeepLinkBuilder
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromPublisher as M
import modules.ModuleAdapter
import modules.ModuleCallbacks
import modules.ModuleItem

class SeriesRecordingsListFragment : BaseDetailsFragment(), ModuleCallbacks {

    internal lateinit var model: SeriesRecordingTask
    /**
     * This callback is built around this fragment and shared by recordSeries, recordForChannels
     * and the actions dialog, so their results come back here.
     */
    private val optionsCallback = DispatchingCallback(this, 2)
    lateinit var seriesRecordingsListPresenter: SeriesRecordingsPresenter
    private lateinit var recordingActionHandler: SeriesRecordingActionHandler

    lateinit var moduleAdapter: ModuleAdapter<ModuleItem<*, *>>
    val modules = ArrayList<ModuleItem<*, *>>()
    /**
     * Picks the menu items shown: when true, delete_all is hidden; otherwise, edit and cancel_all
     * are hidden.
     */
    var isRecordingComplete = false
    lateinit var noResultsTextView: TextView
    /** The recorded series' summary (episode count and hours), shown above the list. */
    lateinit var seriesEpisodeCountAndHoursText: TextView
    private var errorTextView: TextView? = null
    /**
     * Read in onCreateView before onViewCreated passes it to the presenter. It also picks the
     * title and the logged screen names, and it hides edit_episode_recording.
     */
    var isScheduled = false

    /** Set when the user chose to delete the whole series: its deletion then closes this screen. */
    var closeOnDelete = false

    /** The series' ref id, read from the arguments in onCreateView. */
    private var refId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.series_info_menu, menu)
        if (isRecordingComplete) {
            menu.findItem(R.id.delete_all).isVisible = false
        } else {
            menu.findItem(R.id.edit).isVisible = false
            menu.findItem(R.id.cancel_all).isVisible = false
        }
        // This reads model, so loadContent must have run before the menu is built.
        if (isScheduled || model.filteredRecordings.isEmpty()) {
            menu.findItem(R.id.edit_episode_recording).isVisible = false
        } else {
            menu.findItem(R.id.edit_episode_recording).isVisible = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        arguments?.let {
            refId = it.getString("ref_id") ?: ""
            it.getString("ref_type")
        }

        arguments?.let {
            isScheduled = it.getBoolean("is_scheduled_recording", false)
        }
        isReady = true

        return inflater.inflate(R.layout.fragment2_details_episodes, container, false)
    }

    override fun onDestroyView() {
        // Disposes of both presenter subscriptions and clears their fields. No update then reaches
        // the destroyed view, and the next onResume starts without an old subscription.
        val presenter = seriesRecordingsListPresenter
        presenter.subscription?.let { DisposableHelper.dispose(it) }
        presenter.subscription = null
        presenter.recordingsDisposable?.dispose()
        presenter.recordingsDisposable = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Reopen the target screen with everything above it cleared
                DeepLinkBuilder.openLink(
                    requireActivity(),
                    DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018371), null),
                    intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), null
                )
                return true
            }
            R.id.delete_all, R.id.edit -> {
                // After deleting the whole series the screen closes (result 6).
                closeOnDelete = item.itemId == R.id.delete_all
                // With no series content yet, nothing is opened, but the item still counts as
                // handled.
                model.seriesContent?.let {
                    // The handler sets presenter in its init block.
                    recordingActionHandler.presenter!!.recordSeries(it, optionsCallback)
                    (activity as CoreScreen).logScreenView("Series Recording Actions")
                }
                return true
            }
            R.id.cancel_all -> {
                model.seriesContent?.let {
                    recordingActionHandler.recordForChannels(it, false, optionsCallback)
                }
                return true
            }
            R.id.edit_episode_recording -> {
                recordingActionHandler.confirmEpisodeRecording(model, CallbackAdapter(this, 7))
                return true
            }
        }

        // Reached only by items not matched above, because home and the listed actions return
        // early. The screen view is logged before the superclass gets the item.
        if (isScheduled) {
            (activity as CoreScreen).logScreenView(String.format("Series Recording Actions/Scheduled/%s", model.contentTitle))
        } else {
            (activity as CoreScreen).logScreenView(String.format("Series Recording Actions/Recorded/%s", model.contentTitle))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Clears the logger's current content while paused; onResume sets it back to the series
        // content.
        AppLogger.instance().contentInfo.updateContentData(null)
        super.onPause()
    }

    override fun onResume() {
        // This reads model before the isModelInitialized check below, so loadContent must already
        // have run.
        AppLogger.instance().contentInfo.updateContentData(model.seriesContent)
        super.onResume()

        if (isModelInitialized()) {
            val presenter = seriesRecordingsListPresenter
            val recordingsSource = presenter.recordingsSource
            // Refreshes the source, drops any earlier subscription, then subscribes again, so
            // repeated resumes never leave two subscriptions feeding the presenter. BUFFER keeps
            // updates that arrive faster than they are consumed instead of dropping them.
            recordingsSource.refresh()
            presenter.recordingsDisposable?.dispose()
            val recordingsFlowable = recordingsSource.updates.toFlowable(BackpressureStrategy.BUFFER)
            presenter.recordingsDisposable = M(recordingsFlowable).subscribe(IndexedConsumer(presenter, 21))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarTitle("")

        recyclerView = view.findViewById(R.id.recycler_view)
        spinner = view.findViewById(R.id.progress_view)
        spinner.visibility = View.VISIBLE

        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        // The adapter reads modules live, so what the presenter puts in modules is what the list
        // shows.
        moduleAdapter = ModuleAdapter(modules, activity)
        recyclerView!!.adapter = moduleAdapter

        noResultsTextView = view.findViewById(R.id.no_result_view)
        errorTextView = view.findViewById(R.id.error_view)
        seriesEpisodeCountAndHoursText = view.findViewById(R.id.series_episode_count_and_hours)

        // Built after isScheduled is read in onCreateView and after the views are found.
        // super.onViewCreated runs last, so the presenter and handler already exist for anything
        // the base class calls from it.
        seriesRecordingsListPresenter = SeriesRecordingsPresenter(isScheduled, this)
        recordingActionHandler = SeriesRecordingActionHandler(requireActivity(), this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onNavigate(destination: String) {
        // Each navigation builds a new model and hands it to the presenter before the recordings
        // are loaded.
        loadContent()
        if (isModelInitialized()) {
            seriesRecordingsListPresenter.loadRecordings()
        }
    }

    override fun loadContent() {
        // Hides the no-results text until the new load settles what to show.
        noResultsTextView.visibility = View.GONE

        val dependencies = AppManager.dependencies
        // Each call makes a new task from the current refId and the app's shared dependencies. The
        // presenter must already exist, so this must run after onViewCreated.
        model = SeriesRecordingTask(
            refId,
            dependencies.onDemandProvider.get(),
            dependencies.alternateGuideApiProvider.get(),
            dependencies.recordingManager,
            dependencies.getLocalizedStrings()
        )
        seriesRecordingsListPresenter.model = model
    }

    private fun isModelInitialized() = this::model.isInitialized

    override fun getTitle() = if (isScheduled) {
        "Series Recording Details/Scheduled"
    } else {
        "Series Recording Details/Recorded"
    }

    fun onSetupComplete() {}

    /**
     * Code 2 opens the actions dialog for the item, code 5 plays it, and other codes are ignored;
     * for both handled codes, data must be a ContentData or the cast throws.
     */
    override fun onAction(action: Int, data: Any?) {
        when (action) {
            2 -> {
                val recordingActionDialog = RecordingActionsDialog()
                recordingActionDialog.bind(data as ContentData, recordingActionHandler, optionsCallback, object : RetryCallback {
                    // A retry finishes the host activity, then opens a page link with
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    override fun onRetry() {
                        if (activity != null) {
                            activity?.finish()
                        }
                        DeepLinkBuilder.openLink(
                            requireActivity(),
                            DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018256), null),
                            intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), null
                        )
                    }
                })
                recordingActionDialog.show(requireActivity().supportFragmentManager, "actions_bottom_dialog_fragment")
            }
            5 -> {
                PlaybackFlow.playContent(activity, data as ContentData, null, true)
            }
        }
    }

    /** Set once the screen's view is made (onCreateView); false before. */
    var isReady = false
}
