/*
 * Builds the tabbed recordings screen: onCreateView assembles tab items, always Recorded and
 * Scheduled and also Saved and Deleted when their ClientUtils flags are on, and wraps them in a
 * TabModel that feeds both the pager adapter and the tab strip. Selecting a page updates
 * screenName and logs a screen view, and deep links select the tab the model matches. The view
 * model is scoped to this fragment, so child tabs that ask their parent fragment get the same
 * instance. Observers on its LiveData reach the UI through views, viewHolder and meterViews, which
 * are non-null only between onCreateView and onDestroyView.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreScreen
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.ui.CustomSwipeViewPager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.R
import app.movies.DataObserver
import app.screens.FragmentUpdateObserver
import overlay.TabOverlayHelper as TabLayoutBinder
import app.di2.AdImagePrefetcher
import app.ui.recording.TabModel
import tabs.TabPagerAdapter

class ManageRecordingsFragment : BaseTabFragment() {
    /**
     * Created in onCreate with this fragment as owner; child tabs such as RecordedFragment get
     * this instance through requireParentFragment().
     */
    lateinit var viewModel: ManageRecordingsViewModel
    var views: TabViews? = null
    val self = this

    /** The analytics name of the tab on screen; the pager listener updates it. */
    var screenName: String = ""

    override fun getTitle(): String = screenName

    override fun onDeepLink(path: String) {
        val views = views ?: return
        // indexOf gives -1 when no tab matches the path, and then the current tab is left as it
        // is.
        val index = (views.tabHelper.listener as TabModel<*>).indexOf(path)
        if (index > -1) {
            (views.tabHelper.viewPager as CustomSwipeViewPager).setCurrentItem(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[ManageRecordingsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val ctx = requireContext()
        val v = inflater.inflate(R.layout.screen_tabbed_2, container, false)!!
        // Set to the first tab's name so the title is right before any page-selected callback
        // runs.
        screenName = "Manage Recordings/Recorded"
        val recordingsData = mutableListOf<TabModel.TabItem>()

        // The order of the add calls fixes the tab positions: Recorded 0, Scheduled 1, then Saved
        // and Deleted only when their flags are on. For example, with Saved off and Deleted on,
        // Deleted sits at index 2.
        recordingsData.add(
            TabModel.TabItem(
                ctx.getString(R.string.recorded_tab_title),
                "recorded_tab_title",
                "",
                ctx.getString(R.string.manage_recordings_recorded_description),
                R.id.tab_recorded,
                -1,
                ctx.getString(R.string.manage_instances_recordings_detail),
            ).also {
                it.screenName = "Manage Recordings/Recorded"
                it.fragmentClass = RecordedFragment::class.java.name
            }
        )

        recordingsData.add(
            TabModel.TabItem(
                ctx.getString(R.string.scheduled_tab_title),
                "scheduled_tab_title",
                "",
                ctx.getString(R.string.manage_recordings_scheduled_description),
                R.id.tab_scheduled,
                -1,
                ctx.getString(R.string.manage_scheduled_recordings_button_title),
            ).also {
                it.screenName = "Manage Recordings/Scheduled"
                it.fragmentClass = ScheduledFragment::class.java.name
            }
        )

        if (ClientUtils.isDndTaggingEnabled()) {
            recordingsData.add(
                TabModel.TabItem(
                    ctx.getString(R.string.saved_tab_title),
                    "saved_tab_title",
                    "",
                    ctx.getString(R.string.manage_recordings_saved_description),
                    R.id.tab_saved,
                    -1,
                    ctx.getString(R.string.manage_saved_recordings_button_title),
                ).also {
                    it.screenName = "Manage Recordings/Saved"
                    it.fragmentClass = SavedRecordingFragment::class.java.name
                }
            )
        }

        if (ClientUtils.isSoftDeleteEnabled()) {
            recordingsData.add(
                TabModel.TabItem(
                    ctx.getString(R.string.deleted_tab_title),
                    "deleted_tab_title",
                    "",
                    ctx.getString(R.string.manage_recordings_deleted_description),
                    R.id.tab_deleted,
                    -1,
                    ctx.getString(R.string.manage_deleted_recordings_button_title),
                ).also {
                    it.screenName = "Manage Recordings/Deleted"
                    it.fragmentClass = DeletedRecordingFragment::class.java.name
                }
            )
        }

        val items = recordingsData
        tabItems = items

        val fm = childFragmentManager
        val model = TabModel<Fragment>(ctx, items)
        // The helper's tabLayout, viewPager and listener are cast below to TabLayout,
        // CustomSwipeViewPager and TabModel; onPageSelected and onDeepLink read the listener as
        // the tab model.
        val helper = AdImagePrefetcher(v, fm, model)
        views = TabViews(v, helper)
        meterViews = MeterViews(v)
        val tabLayout = helper.tabLayout as TabLayout
        tabLayout.setTabMode(TabLayout.MODE_AUTO)

        val adapter = TabPagerAdapter(fm, model)
        val viewPager = helper.viewPager as CustomSwipeViewPager
        viewPager.setAdapter(adapter)
        viewPager.setSwipe(false)
        TabLayoutBinder.setupTabs(tabLayout, viewPager, model, R.layout.tab)

        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    // Clears the analytics content data before the new tab's screen view is
                    // logged.
                    AppLogger.getInstance().analytics.updateContentData(null)
                    val data = helper.listener as TabModel<*>
                    // position indexes the model's items in recordingsData order, so position 1
                    // yields "Manage Recordings/Scheduled"; the !! holds because every item built
                    // above sets screenName.
                    val name = ((data.items as List<*>)[position] as TabModel.TabItem).screenName
                    screenName = name!!
                    (activity as CoreScreen).logScreenView(screenName)
                }
            })

        if (self != null) {
            // Each observer gets this fragment plus an int kind that picks its handling, for
            // example RecordingsObserver kinds 0 and 1. They are bound to viewLifecycleOwner, so a
            // recreated view registers fresh ones without stacking on old ones.
            viewModel.postRecordingStatus.observe(viewLifecycleOwner, RecordingsObserver(this, 0))
            viewModel.usageSummary.observe(viewLifecycleOwner, RecordingsScreenObserver(this, 0))
            viewModel.loadingStatus.observe(viewLifecycleOwner, FragmentUpdateObserver(this, 3))
            viewModel.errorState.observe(viewLifecycleOwner, DataObserver(this, 1))
            viewModel.quotaUpgradedToast.observe(viewLifecycleOwner, RecordingsResultObserver(this, 0))
            viewModel.downloadStatus.observe(viewLifecycleOwner, RecordingsObserver(this, 1))
        }

        return v
    }

    var tabItems: List<TabModel.TabItem?> = listOf()

    /**
     * The non-null findViewById results require these ids in screen_tabbed_2, with title and
     * subtitle inside the content view; otherwise construction fails on a null view.
     */
    inner class TabViews(v: View, val tabHelper: AdImagePrefetcher) {
        val emptyView: View = v.findViewById(R.id.empty_view)
        val contentView: View = v.findViewById(R.id.content)
        val titleView: TextView = contentView.findViewById(R.id.details_title)
        val subtitleView: TextView = contentView.findViewById(R.id.details_subtitle)

        /** Shown while the recordings load (FragmentUpdateObserver kind 3). */
        val progressView: View = v.findViewById(R.id.progress_view)
    }

    /** The loading-status observer (FragmentUpdateObserver kind 3) names the views viewHolder. */
    val viewHolder: TabViews?
        get() = views

    val manager = AppManager.dependencies.localizedStrings

    /**
     * Dropping both holders lets view-dependent code see null once the view is gone instead of
     * touching detached views.
     */
    override fun onDestroyView() {
        views = null
        meterViews = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume; onNavigate triggers the same reload only for the REFRESH_UI
        // path and ignores every other path.
        viewModel.onScreenEntered2()
    }

    override fun onNavigate(path: String) {
        if ("com.symerex.mobiconnect.REFRESH_UI" == path) {
            viewModel.onScreenEntered2()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        val state = lifecycle.currentState
        state.isAtLeast(Lifecycle.State.STARTED)
        AppLogger.getInstance().log("ManageRecordings", "User Visible Hint = $isVisibleToUser")
    }

    /** The storage meter over the tabs; RecordingsScreenObserver kind 0 fills it from the usage summary. */
    var meterViews: MeterViews? = null

    /** The localized strings the meter texts are formatted with. */
    val strings get() = manager

    /**
     * owner gives code holding only the meter views access to the fragment, for example to reach
     * strings.
     */
    inner class MeterViews(v: View) {
        val meterContainer: View = v.findViewById(R.id.recording_meter)
        val usageView: TextView = v.findViewById(R.id.recording_meter_used)
        val availableView: TextView = v.findViewById(R.id.recording_meter_available)
        val owner: ManageRecordingsFragment get() = this@ManageRecordingsFragment
    }
}
