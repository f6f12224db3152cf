/*
 * Renders the Saved tab of Manage Recordings from the ManageRecordingsViewModel that the parent
 * fragment holds. onCreateView finds the views and registers three LiveData observers: savedData
 * rebuilds the tile list, errorState switches to the empty placeholder, and usageSummary fills in
 * the usage text. onViewCreated then creates the module list, its adapter and the action handler
 * that those observers and the tiles depend on. Tiles call onAction, which either starts playback
 * or opens an actions dialog, and the fragment passes itself to the action handler.
 */
package com.symerex.client.connect.mobile.recordings.screens

import modules.ModuleAdapter
import modules.ModuleCallbacks
import modules.ModuleItem

import android.view.View
import com.symerex.client.connect.mobile.R

/**
 * Shows list of all saved (downloaded) recordings
 * Displayed as Tab under Manage recordings
 */
public class SavedRecordingFragment (): androidx.fragment.app.Fragment(),
  ModuleCallbacks, com.symerex.client.connect.core.recording.RecordingDialogCallbacks {

  private lateinit var detailsRecycler: androidx.recyclerview.widget.RecyclerView
  private lateinit var savedHoursText: android.widget.TextView
  private lateinit var modules: ArrayList<ModuleItem<*, *>>
  lateinit var viewModel: com.symerex.client.connect.core.recording.ManageRecordingsViewModel
  private lateinit var recordingTutorialMessage: android.widget.TextView
  private lateinit var moduleAdapter: ModuleAdapter<*>
  private lateinit var noResultsTextView: android.widget.TextView
  private lateinit var spinner: android.widget.ProgressBar
  private lateinit var recordingActionHandler: com.symerex.client.connect.mobile.recordings.SeriesRecordingActionHandler
  /**
   * Looked up once, when the fragment object is constructed. showNoRecordings uses it for the
   * no-results text but fetches the strings again through the same dependencies for the tutorial
   * message.
   */
  private val stringProvider: app.disk.LocalizedStrings = com.symerex.client.connect.core.AppManager.dependencies.getLocalizedStrings()

  /**
   * Callback passed to the RecordingActionsDialog.
   */
  private val actionCallback: com.symerex.client.connect.mobile.DispatchingCallback = com.symerex.client.connect.mobile.DispatchingCallback(this, 3)

  public override fun onCreateView(
    inflater: android.view.LayoutInflater,
    container: android.view.ViewGroup?,
    savedInstanceState: android.os.Bundle?
  ): android.view.View? {
    val view: android.view.View = inflater.inflate(R.layout.saved_view, container, false)
    // Scoped to the parent fragment, so this tab and ScheduledFragment, which asks the same parent
    // for the same class, share one view model and its LiveData. requireParentFragment throws if
    // this fragment is not nested inside another fragment.
    this.viewModel =
      androidx.lifecycle.ViewModelProvider(this.requireParentFragment())[com.symerex.client.connect.core.recording.ManageRecordingsViewModel::class.java]
    this.noResultsTextView = view.findViewById(R.id.no_results_text)
    this.detailsRecycler = view.findViewById(R.id.options)
    this.spinner = view.findViewById(R.id.progress_spinner)
    this.recordingTutorialMessage = view.findViewById(R.id.saved_txt_recording_tutorial_message)
    // retrieve the merged saved recordings list
    this.viewModel.savedData.observe(
      this.viewLifecycleOwner,
      { savedRecordings ->
        val recordings: ArrayList<com.symerex.client.connect.core.datasources.ContentData> =
          com.symerex.client.connect.core.recording.RecordingUtils.mergeContentListsReversed(
            savedRecordings
          )
        // once data is available for Saved tab, hide the progress spinner
        this.hideSpinner()
        // clear the current contents of series of tiles
        this.modules!!.clear()
        // if there are no saved recordings then show the placeholder
        if (recordings.isEmpty()) {
          this.showNoRecordings()
        } else {
          // group the recordings per series title
          val groupedRecordings: List<com.symerex.client.connect.core.datasources.ContentData> =
            com.symerex.client.connect.core.recording.RecordingUtils.sortByTitle(recordings)
          this.recordingTutorialMessage!!.visibility = android.view.View.GONE
          this.noResultsTextView!!.visibility = android.view.View.GONE
          this.detailsRecycler!!.visibility = android.view.View.VISIBLE
          // log the screen view whenever it renders on the page
          app.guide.AppUtils.logScreenView("Manage Recordings/Saved")
          // Each recording becomes one tile, in sorted order. A MOVIE is wrapped as MovieContent
          // with a RecordingItemAdapter, and every other content type as EpisodeContent with a
          // RecordingCardPresenter; both adapters get this fragment as their callback.
          for (rec: com.symerex.client.connect.core.datasources.ContentData in groupedRecordings) {
            if (rec.contentType == com.symerex.client.connect.core.datasources.ContentData.ContentType.MOVIE) {
              val m: app.series.MovieContent = app.series.MovieContent(
                app.series.MovieContent.MovieBuilder(
                  rec
                )
              )
              var recordingAdapter = com.symerex.client.connect.mobile.recordings.RecordingItemAdapter(true)
              recordingAdapter.callback = this
              modules!!.add(
                ModuleItem<app.series.MovieContent, com.symerex.client.connect.mobile.recordings.RecordingItemAdapter>(
                  m,
                  recordingAdapter
                )
              )
            } else {
              val ep: app.series.EpisodeContent = app.series.EpisodeContent(rec)
              val episodeAdapter = com.symerex.client.connect.mobile.recordings.RecordingCardPresenter(false)
              episodeAdapter.callbacks = this
              modules!!.add(
                ModuleItem<app.series.EpisodeContent, com.symerex.client.connect.mobile.recordings.RecordingCardPresenter>(
                  ep,
                  episodeAdapter
                )
              )
            }
          }
          // A single full refresh, because the list was cleared and refilled above.
          this.moduleAdapter!!.notifyDataSetChanged()
        }
      }
    )
    // Any non-null error state replaces the list with the placeholder; a null value leaves the
    // screen unchanged.
    this.viewModel.errorState.observe(this.viewLifecycleOwner,
      { state ->
        if (state != null) {
          // on error, show the no-recordings placeholder
          this@SavedRecordingFragment.showNoRecordings()
        }
      }
    )
    this.viewModel.usageSummary.observe(
      this.viewLifecycleOwner,
      { usageSummaryMap ->
        if (usageSummaryMap != null) {
          // The count comes from the current savedData value, not from this event. The usage
          // text is only updated while that merged list is non-empty.
          val availableSavedRecordings: ArrayList<com.symerex.client.connect.core.datasources.ContentData> =
            com.symerex.client.connect.core.recording.RecordingUtils.mergeContentListsReversed(
              this.viewModel.savedData.value
            )
          if (availableSavedRecordings.isNotEmpty()) {
            this.savedHoursText!!.visibility = android.view.View.VISIBLE
            this.savedHoursText!!.text = ""
            // assigning usage text for recordings
            this.savedHoursText!!.text = com.symerex.client.connect.core.recording.RecordingUtils.getDndTimeUsedMessage(
              availableSavedRecordings.size, usageSummaryMap.recordingUsageSummary
            )
          }
        }
      }
    )
    return view
  }

  /**
   * The savedData observer logs this same screen name each time a non-empty list renders, so one
   * visit can log it more than once.
   */
  public override fun onResume() {
    super.onResume()
    // Log tracker for the screen
    app.guide.AppUtils.logScreenView("Manage Recordings/Saved")
  }

  public override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    var rootView = this.requireView()
    this.detailsRecycler!!.setLayoutManager(
      androidx.recyclerview.widget.LinearLayoutManager(this.activity)
    )
    // Created here, after onCreateView has registered the observers. LiveData only delivers to an
    // observer once the view lifecycle reaches STARTED, which comes after onViewCreated, so the
    // savedData observer's clear and add calls find this list and the adapter already set.
    this.modules = java.util.ArrayList()
    this.moduleAdapter =
      ModuleAdapter<ModuleItem<*, *>>(
        this.modules!!, this.activity
      )
    this.detailsRecycler!!.setAdapter(this.moduleAdapter)
    // Found from the root view that onCreateView returned. The usageSummary observer relies on it
    // being set before LiveData delivers anything.
    this.savedHoursText = rootView.findViewById<View>(R.id.saved_hour_text) as android.widget.TextView

    this.recordingActionHandler =
      com.symerex.client.connect.mobile.recordings.SeriesRecordingActionHandler(
        this.requireActivity(), this
      )
  }

  public fun onModuleStart() {
  }

  public fun onModuleStop() {
  }

  public override fun onAction(action: Int, data: Any) {
    // Only action codes 5 and 2 are handled, and any other code does nothing. Both cases cast data
    // to ContentData, so a different payload throws ClassCastException.
    when (action) {
      5 -> {
        var recording = data as com.symerex.client.connect.core.datasources.ContentData
        com.symerex.client.connect.mobile.playback.PlaybackFlow.playContent(
          this.activity, recording, null, true
        )
      }
      2 -> {
        var recording = data as com.symerex.client.connect.core.datasources.ContentData
        // The dialog gets the recording, the shared action handler, the dispatching callback field
        // and a retry callback. It is shown on the activity's fragment manager under a fixed tag.
        val dialog = com.symerex.client.connect.mobile.recordings.RecordingActionsDialog()
        dialog.bind(
          recording, this.recordingActionHandler, this.actionCallback,
          object : com.symerex.client.connect.core.recording.RetryCallback {
            // Closes the current activity first and then opens the preferred playable network's
            // deep link with FLAG_ACTIVITY_CLEAR_TOP. finish only schedules the teardown, so
            // requireActivity still returns the activity for the launch.
            override fun onRetry() {
              val activity: android.app.Activity? = this@SavedRecordingFragment.activity
              if (activity != null) {
                activity!!.finish()
              }
              app.deeplink2.DeepLinkBuilder.openLink(
                this@SavedRecordingFragment.requireActivity(),
                app.deeplink2.DeepLinkBuilder.buildLinkWithPreferredNetwork(
                  app.deeplink2.DeepLinkBuilder.appManager.getString(R.string.preferred_playable_network),
                  null
                ),
                intArrayOf(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP), null
              )
            }
          }
        )
        dialog.show(
          this.requireActivity().supportFragmentManager,
          "actions_bottom_dialog_fragment"
        )
      }
    }
  }

  /**
   * Also called by the savedData observer as soon as data arrives. It throws
   * UninitializedPropertyAccessException if it is called before onCreateView has found the
   * spinner.
   */
  public override fun showSpinner() {
    this.spinner.visibility = android.view.View.VISIBLE
  }

  public override fun hideSpinner() {
    this.spinner.visibility = android.view.View.GONE
  }

  /** A blocking action on this tab shows the same spinner as loading. */
  public override fun showBlocking() {
    this.showSpinner()
  }

  public override fun hideBlocking() {
    this.hideSpinner()
  }

  public override fun showDialog(dialog: androidx.fragment.app.DialogFragment) {
    dialog.show(this.requireActivity().supportFragmentManager, "dialog_fragment")
  }

  /**
   * Switches the tab to its empty state. The tutorial text takes the configured
   * max_dnd_limit_in_hrs value in place of {MAX_DND_LIMIT_HOURS}, so a config value of 48 puts 48
   * in place of the token. The no-saved-recordings text is shown, and the usage text and the list
   * are hidden.
   */
  fun showNoRecordings() {
    this.recordingTutorialMessage!!.visibility = android.view.View.VISIBLE
    val maxDndLimit = com.symerex.client.connect.core.AppManager.dependencies.getClientConfig()
      .getInt("max_dnd_limit_in_hrs")
    val dict = com.symerex.client.connect.core.AppManager.dependencies.getLocalizedStrings()
    val args: java.util.HashMap<String, String> = java.util.HashMap<String, String>()
    args.put("{MAX_DND_LIMIT_HOURS}", "$maxDndLimit")
    this.recordingTutorialMessage!!.text = dict.formatWithReplacements(R.string.str_fmt_recording_tutorial_message, args)
    this.noResultsTextView!!.visibility = android.view.View.VISIBLE
    this.noResultsTextView!!.text = this.stringProvider.getString(R.string.str_mt_no_saved_recording)
    savedHoursText!!.visibility = android.view.View.GONE
    detailsRecycler!!.visibility = android.view.View.GONE
  }

  public fun onModuleAttached(fm: androidx.fragment.app.DialogFragment) {
  }

  public fun onModuleRefresh() {
  }

  /** The screen's context for the recording actions' messages; null while the fragment is not attached. */
  override fun context(): android.content.Context? = context
}
