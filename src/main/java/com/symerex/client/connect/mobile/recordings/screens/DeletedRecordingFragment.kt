/*
 * Shows the deleted recordings tab of a manage-recordings screen, fed by the
 * `ManageRecordingsViewModel` it shares with its parent fragment. `onViewCreated` binds the views,
 * sets up an adapter over `modules`, and observes three view-model values: the deleted data, the
 * error state and the usage summary. Deleted data is merged into one list and sorted with
 * `SoftDeleteTimeComparator`. Each entry becomes a movie item or an episode card, and an empty
 * list or any error shows the empty state instead. Tapping an item with action 2 opens an actions
 * dialog, and a successful action there refreshes all recordings through the view model.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.guide.AppUtils
import modules.ModuleAdapter
import modules.ModuleCallbacks
import modules.ModuleItem
import app.series.EpisodeContent
import app.series.MovieContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.SoftDeleteTimeComparator
import com.symerex.client.connect.core.util.CallbackAdapter
import com.symerex.client.connect.mobile.recordings.RecordingActionsDialog
import com.symerex.client.connect.mobile.recordings.RecordingCardPresenter
import com.symerex.client.connect.mobile.recordings.RecordingItemAdapter
import com.symerex.client.connect.mobile.recordings.SeriesRecordingActionHandler

class DeletedRecordingFragment : Fragment(), RecordingDialogCallbacks, ModuleCallbacks {
    private lateinit var noResultsTextView: TextView
    private lateinit var tutorialTextView: TextView
    private lateinit var deletedContentCountAndHoursText: TextView
    private lateinit var spinner: ProgressBar
    private lateinit var deletedRecordingListView: RecyclerView
    private lateinit var recordingActionHandler: SeriesRecordingActionHandler
    private lateinit var moduleAdapter: ModuleAdapter<*>
    /**
     * The adapter holds this same list, so each change here has to be followed by
     * `notifyDataSetChanged`.
     */
    private lateinit var modules: ArrayList<ModuleItem<*, *>>
    /**
     * Scoped to the parent fragment, so this tab reads the same instance as the parent fragment.
     */
    private lateinit var manageRecordingsViewModel: ManageRecordingsViewModel
    /**
     * Ignores its first two arguments. Only a successful result triggers a full refresh, and a
     * failure does nothing.
     */
    private val refreshAction = com.symerex.client.connect.core.recording.RecordingResultCallback { _, _, success -> if (success) manageRecordingsViewModel.refreshAllRecordings() }

    /**
     * Not an interface override, and nothing here calls it.
     */
    fun onSetupComplete() {
        // no-op
    }

    override fun hideBlocking() {
        // no-op
    }

    /**
     * The spinner is bound in `onViewCreated`, so these spinner methods throw if called before the
     * view exists.
     */
    override fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    override fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    override fun showBlocking() {
        // no-op
    }

    override fun showDialog(fragment: DialogFragment?) {
        // no-op
    }

    /**
     * Only action 2 with a `ContentData` argument opens the dialog; any other action or argument
     * is ignored. The dialog receives the shared action handler and the refresh callback.
     */
    override fun onAction(action: Int, arg: Any?) {
        if (action == 2) {
            val entry = arg as? ContentData
            if (entry != null) {
                RecordingActionsDialog().also {
                    it.contentData = entry
                    it.actionHandler = recordingActionHandler
                    it.refreshAction = refreshAction
                    it.show(requireActivity().supportFragmentManager, "actions_bottom_dialog_fragment")
                }
            }
        }
    }

    /**
     * Hides the summary and the list, and fills both messages from localized strings.
     */
    private fun showEmptyState() {
        deletedContentCountAndHoursText.visibility = View.GONE
        deletedRecordingListView.visibility = View.GONE

        noResultsTextView.visibility = View.VISIBLE
        tutorialTextView.visibility = View.VISIBLE
        tutorialTextView.text = AppManager.dependencies.getLocalizedStrings().resolveString(2132017535)
        noResultsTextView.text = AppManager.dependencies.getLocalizedStrings().resolveString(2132018769)
    }

    /**
     * Inflated without attaching to `container`; the child views are looked up in `onViewCreated`.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131624083, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on the first display.
        AppUtils.logScreenView("Manage Recordings/Deleted")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noResultsTextView = view.findViewById(2131428611)
        tutorialTextView = view.findViewById(2131428582)
        deletedContentCountAndHoursText = view.findViewById(2131427716)
        spinner = view.findViewById(2131427746)
        deletedRecordingListView = view.findViewById(2131427717)
        // This fragment is passed as the handler's callbacks, which supplies spinner control and
        // `context()`.
        recordingActionHandler = SeriesRecordingActionHandler(requireActivity(), this)

        // setup the list view
        modules = ArrayList()
        moduleAdapter = ModuleAdapter(modules, activity)
        deletedRecordingListView.layoutManager = LinearLayoutManager(activity)
        deletedRecordingListView.adapter = moduleAdapter

        // `requireParentFragment` throws if this fragment is not hosted inside another fragment.
        manageRecordingsViewModel = ViewModelProvider(requireParentFragment())[ManageRecordingsViewModel::class.java]

        // observe when deleted recordings list has updates
        manageRecordingsViewModel.deletedData.observe(viewLifecycleOwner) { deletedData ->
            deletedData?.let {
                hideSpinner()
                modules.clear()
                val deletedRecordingsList = RecordingUtils.mergeContentLists(deletedData)
                if (deletedRecordingsList.isNotEmpty()) {
                    // `sortedWith` returns a new list; the merged list keeps its order.
                    val sortedRecordings = deletedRecordingsList.sortedWith(SoftDeleteTimeComparator())

                    noResultsTextView.visibility = View.GONE
                    tutorialTextView.visibility = View.GONE
                    deletedRecordingListView.visibility = View.VISIBLE

                    sortedRecordings.forEach { content->
                        if (ContentData.ContentType.MOVIE == content.contentType) {
                            val movieContent = MovieContent(MovieContent.MovieBuilder(content))
                            modules.add(ModuleItem(movieContent, RecordingItemAdapter(false).also { it.callback = this@DeletedRecordingFragment }))
                        } else {
                            modules.add(ModuleItem(EpisodeContent(content), RecordingCardPresenter().also {
                                it.readOnly = false
                                it.showSeasonAndEpisode = true
                                it.callbacks = this@DeletedRecordingFragment
                            }))
                        }
                    }
                    // Notified once after the whole list is rebuilt, not once per added item.
                    moduleAdapter.notifyDataSetChanged()

                } else {
                    showEmptyState()
                }
            }
        }

        // observe for event update error scenarios and update views
        manageRecordingsViewModel.errorState.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                hideSpinner()
                showEmptyState()
            }
        }

        // update deleted content summary (count and hours) at the top of the Manage Recording list view
        manageRecordingsViewModel.usageSummary.observe(viewLifecycleOwner) { unitUsageSize ->
            unitUsageSize?.let {
                // The count comes from whatever deleted data was last posted, which may not match
                // the moment this summary arrived.
                val deletedSize = RecordingUtils.mergeContentLists(manageRecordingsViewModel.deletedData.value).size
                val freeRecordingSummaryString = RecordingUtils.getTrashTimeUsedMessage(deletedSize, unitUsageSize.recordingUsageSummary)
                deletedContentCountAndHoursText.visibility = View.VISIBLE
                deletedContentCountAndHoursText.text = freeRecordingSummaryString
                deletedContentCountAndHoursText.contentDescription = freeRecordingSummaryString
            }
        }
    }

    /** The screen's context for the recording actions' messages; null while the fragment is not attached. */
    override fun context(): android.content.Context? = context
}
