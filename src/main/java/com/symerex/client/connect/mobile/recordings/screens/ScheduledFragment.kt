/*
 * Renders the Scheduled tab of Manage Recordings. onCreateView inflates the layout and wraps it in
 * ScheduledViews, which binds a module list and its adapter to the recycler. It also sends the
 * shared view model's scheduledData and errorState to observer objects tied to the view lifecycle.
 * ScheduledViews.addModule turns a non-empty tile section into a tile module and appends it to
 * that list, and onDestroyView drops the views so they do not outlive the view.
 */
package com.symerex.client.connect.mobile.recordings.screens

import modules.ModuleAdapter
import modules.ModuleItem

import android.view.View
import com.symerex.client.connect.mobile.R

/**
 * Shows list of all recordings which are scheduled
 * Displayed as Tab under Manage recordings
 */
class ScheduledFragment : androidx.fragment.app.Fragment() {

  private lateinit var viewModel: com.symerex.client.connect.core.recording.ManageRecordingsViewModel
  /**
   * Non-null only between onCreateView and onDestroyView.
   */
  var views: com.symerex.client.connect.mobile.recordings.screens.ScheduledFragment.ScheduledViews? = null

  companion object {

    /**
     * JvmStatic exposes this to Java as a static method. It logs the title under the
     * ManageRecordings tag.
     */
    @JvmStatic
    fun logMessage(title: String) {
      com.symerex.client.connect.core.log.AppLogger.getInstance().log("ManageRecordings",title)
    }
  }

  val strings: app.disk.LocalizedStrings = com.symerex.client.connect.core.AppManager.dependencies.getLocalizedStrings()

  public override fun onCreateView(
    inflater: android.view.LayoutInflater,
    container: android.view.ViewGroup?,
    savedInstanceState: android.os.Bundle?
  ): android.view.View? {
    val rootView: android.view.View = inflater.inflate(R.layout.channel_info_section, container, false)
    this.views = ScheduledViews(rootView)
    // Uses the same parent-scoped lookup as SavedRecordingFragment, so both tabs share one view
    // model instance.
    this.viewModel =
      androidx.lifecycle.ViewModelProvider(this.requireParentFragment())[com.symerex.client.connect.core.recording.ManageRecordingsViewModel::class.java]
    this.viewModel.scheduledData.observe(this.viewLifecycleOwner, com.symerex.client.connect.mobile.recordings.screens.RecordingsScreenObserver(this, 1))
    this.viewModel.errorState.observe(this.viewLifecycleOwner, app.screens.FragmentUpdateObserver(this, 5))
    return rootView
  }

  public override fun onDestroyView() {
    super.onDestroyView()
    this.views = null
  }

  public override fun onResume() {
    super.onResume()
    // Log tracker for the screen
    app.guide.AppUtils.logScreenView("Manage Recordings/Scheduled")
  }

  /**
   * Contains views/data used on the Scheduled screen.
   *
   * @param rootView root view holding the message and list views
   */
  inner class ScheduledViews(rootView: android.view.View) {

    val messageView: android.widget.TextView
    /** The screen these views belong to. */
    val owner: ScheduledFragment
      get() = this@ScheduledFragment
    var adapter: ModuleAdapter<*>? = null
    val modules: ArrayList<ModuleItem<*, *>>

    init {
      this.messageView =  rootView.findViewById<View>(R.id.message) as android.widget.TextView
      val dataList: androidx.recyclerview.widget.RecyclerView =
        rootView.findViewById<View>(R.id.channel_list) as androidx.recyclerview.widget.RecyclerView
      this.modules = ArrayList()
      if (this.adapter == null) {
        this.adapter = ModuleAdapter<ModuleItem<*, *>>(
          this.modules, this@ScheduledFragment.activity
        )
      }
      dataList.setAdapter(this.adapter)
      dataList.setLayoutManager(
        androidx.recyclerview.widget.LinearLayoutManager(this@ScheduledFragment.context)
      )
    }

    /**
     * Sections whose items are null or empty are skipped and left unchanged. Otherwise the section
     * gets its header, its footer and a view-all intent carrying the data source id and the module
     * activity page link, and it is appended as a tile module.
     */
    fun addModule(section: app.aggregator.tiles.TileSection, dataSourceId: String) {
      val items = section.items as Collection<*>?
      if (items != null && !items.isEmpty()) {
        section.showHeader = true
        section.showFooter = true
        // build the view all intent of the section
        val viewAll: android.content.Intent = android.content.Intent()
        viewAll.putExtra(
          "data_source_id", dataSourceId
        )

        viewAll.putExtra(
          "moduleActivityPath",
          app.deeplink2.DeepLinkBuilder.buildPageLink(
            app.deeplink2.DeepLinkBuilder.appManager.getString(R.string.app_deep_link_moduleActivity),
            null
          )
        )

        section.intent = viewAll

        // Make a tile module
        val recs: ModuleItem<*, *> =
          tiles.TileModuleItem(
            section, this@ScheduledFragment.requireContext()
          )
        // The adapter is not notified here, so an added tile appears only after the adapter is
        // notified elsewhere.
        modules.add(recs)
      }
    }
  }
}
