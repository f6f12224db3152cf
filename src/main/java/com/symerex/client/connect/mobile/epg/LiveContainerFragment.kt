/*
 * Hosts the live TV guide by swapping a child fragment into R.id.epg_view_container: either a
 * program-grid EpgFragment or a thumbnail LiveFragment. The pref_epg_mode_enabled preference picks
 * which one, defaulting to true, the grid. setEpgMode builds the child and records it in
 * epgFragment or thumbnailFragment, keeping the other null, and refreshViews, menu toggling and
 * visibility changes act only on whichever is set. Focusing a guide entry plays the channel if the
 * program is airing now, otherwise opens its details, and tags the analytics referrer. Tab
 * selection switches the EpgDmaManager lineup mode between local and home and reloads the child.
 */
package com.symerex.client.connect.mobile.epg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreScreen
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.ChannelInfo
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.epg.EpgSeriesEntry
import com.symerex.client.connect.core.epg.EpgUtils
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ui.TextViewEx
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.util.TimeUtils
import app.filter.ClickActionListener
import app.resources.LogHelper
import navigation.ContentNavigator

class LiveContainerFragment : BaseTabFragment() {

    private var rootView: View? = null
    private var epgFragment: EpgFragment? = null
    private var thumbnailFragment: LiveFragment? = null
    /** The screen's analytics title; setEpgMode sets it to the mode's name. */
    private var screenTitle: String = ""

    /**
     * Only onProgramFocused acts; the other callbacks are empty and hasFocusableContent reports
     * false.
     */
    private val epgListener = object : EpgFragment.EpgFragmentListener {
        override fun onProgramSelected(channel: Channel) {}
        override fun hasFocusableContent(): Boolean {
            return false
        }

        override fun onProgramFocused(epgSeriesEntry: EpgSeriesEntry) {
            val epgRepository = AppManager.getDependencyProvider().getComponent().getEpgRepository()
            val channel = epgRepository.getChannel(epgSeriesEntry.programData.channelId)
            // Airing means startTime < now < endTime, both strict: with start 100 and end 200, now
            // 150 plays the channel, while now 100 or 200 falls through. A current program whose
            // channel is not in the repository also falls through, to the details branch.
            if (epgSeriesEntry.programData.startTime < TimeUtils.now() && TimeUtils.now() < epgSeriesEntry.programData.endTime && channel != null) {
                PlaybackFlow.playContent(activity, ContentDataMapper.fromChannel(channel), null, true)
            } else if (!epgSeriesEntry.isPlaceholder()) {
                // A past or future program (not a TBA placeholder, whose details are not loaded yet) gets
                // its details fetched and opened; a placeholder does nothing here.
                EpgUtils.loadProgramBlock(epgSeriesEntry)
                        .subscribe { program: EpgProgramEntry -> ContentNavigator.openContent(activity, ContentDataMapper.fromProgram(program.data), null) }
            }
            // The referrer is tagged on every focus, whichever branch ran; the source title is set
            // only when the channel was found, so otherwise the previous value stays.
            val referrer = AppLogger.getInstance().referrer
            referrer.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.value
            referrer.ReferrerSourceTemplateId = ContentInfo.ReferrerCategoryType.LIVE_EPG.value
            if (channel != null) {
                referrer.ReferrerSourceTitle = channel.name
            }
        }

        override fun onChannelsLoaded(channels: ArrayList<ChannelInfo>) {}
        override fun focusProgram(channel: Channel, focused: Boolean) {}
        override fun clearContent() {}
        override fun onRefresh() {}
    }
    private lateinit var epgDmaManager: EpgDmaManager
    private var tabLayout: TabLayout? = null
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Each branch fires only when the mode actually changes and the tab text matches the
            // localized label, so reselecting the current lineup or an unknown tab reloads
            // nothing.
            if (epgDmaManager.mode != EpgDmaManager.EpgDmaMode.LocalLineUp && tab?.text == resourceProvider.getString(R.string.tab_local_label)) {
                epgDmaManager.mode = EpgDmaManager.EpgDmaMode.LocalLineUp
                refreshViews()
            } else if (epgDmaManager.mode != EpgDmaManager.EpgDmaMode.HomeLineUp && tab?.text == resourceProvider.getString(R.string.tab_home_label)) {
                epgDmaManager.mode = EpgDmaManager.EpgDmaMode.HomeLineUp
                refreshViews()
            }
        }

    }
    private val retryListener = Runnable { refreshViews() }


    /**
     * Empty until setEpgMode runs from onViewCreated, then Guide or Thumbnail Guide.
     */
    override fun getTitle(): String = screenTitle

    override fun onCreate(instanceState: Bundle?) {
        super.onCreate(instanceState)
        epgDmaManager = AppManager.getDependencies().epgDmaManager
        setHasOptionsMenu(true)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.live_menu, menu)
        val item = menu.findItem(R.id.menu_swap_view)!!
        // The icon mirrors the stored mode: the list icon while the grid guide is active, the grid
        // icon in thumbnail mode, matching onOptionsItemSelected.
        if (preferences.preferences.getBoolean("pref_epg_mode_enabled", true)) {
            item.setIcon(R.drawable.ic_epg_list)
        } else {
            item.setIcon(R.drawable.ic_epg_grid)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The root view is inflated only once and reused on later onCreateView calls.
        rootView = rootView ?: inflater.inflate(R.layout.fragment_live_container, container, false)
        return rootView
    }

    override fun onDestroy() {
        if (tabLayout != null) {
            tabLayout!!.removeOnTabSelectedListener(tabSelectedListener)
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_swap_view) {
            // Toggle: the new mode is the negation of the stored one. For example, stored true (or
            // missing) gives false, so the thumbnail fragment is shown and the grid icon set.
            val epgModeEnabled =
                !preferences.preferences.getBoolean("pref_epg_mode_enabled", true)
            if (epgModeEnabled) {
                item.setIcon(R.drawable.ic_epg_list)
            } else {
                item.setIcon(R.drawable.ic_epg_grid)
            }
            setEpgMode(epgModeEnabled)
            refreshViews()
            // Runs after setEpgMode, so getTitle already returns the new mode's name when the
            // screen view is logged.
            if ((activity as CoreScreen?) != null) {
                (activity as CoreScreen).logScreenView()
            }
            // The preference is written last, with apply, which saves asynchronously; the
            // in-memory state was already switched above.
            val editor = preferences.editor
            editor.putBoolean("pref_epg_mode_enabled", epgModeEnabled)
            editor.apply()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById<View>(R.id.tabs) as TabLayout?
        if (tabLayout != null) {
            tabLayout!!.removeOnTabSelectedListener(tabSelectedListener)
        }
        LogHelper.ToastStrings.logStartup()

        tabLayout?.visibility = View.GONE
        // The lineup mode is reset to Default on every view creation, with the tab strip hidden,
        // so a lineup picked earlier is not kept.
        epgDmaManager.mode = (EpgDmaManager.EpgDmaMode.Default)

        val epgModeEnabled =
            preferences.preferences.getBoolean("pref_epg_mode_enabled", true)
        setEpgMode(epgModeEnabled)

        val mediaControllerButton = view.findViewById<TextViewEx>(R.id.media_controller_replacement_button)
        mediaControllerButton.setOnClickListener(ClickActionListener(this, 4))
    }

    /**
     * Any action string containing the refresh marker matches. It rebuilds the menu so
     * onCreateOptionsMenu re-picks the icon, puts the grid back at its scroll start and forwards
     * the action to the thumbnail child.
     */
    override fun onNavigate(action: String) {
        if (action.contains("com.symerex.mobiconnect.REFRESH_UI")) {
            if (activity != null) {
                activity!!.invalidateOptionsMenu()
            }
            if (epgFragment != null) {
                epgFragment!!.resetScrollPosition()
            }
            if (thumbnailFragment != null) {
                thumbnailFragment!!.onNavigate(action)
            }
        }
    }

    private fun setEpgMode(epgModeEnabled: Boolean) {
        if (epgModeEnabled) {
            screenTitle = "Guide"
            // Every call creates a new child and replaces the old one in the container; if
            // fragmentManager is null the fields still change but nothing is shown.
            val fragment = EpgFragment()
            epgFragment = fragment
            thumbnailFragment = null
            fragment.listener = epgListener
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.epg_view_container, fragment, "EPG_VIEW_TAG")
                fragmentTransaction.commit()
            }
        } else {
            screenTitle = "Thumbnail Guide"
            val fragment = LiveFragment()
            thumbnailFragment = fragment
            epgFragment = null
            val fragmentManager = fragmentManager
            if (fragmentManager != null) {
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.epg_view_container, fragment, "LANDSCAPE_GRID_VIEW_TAG")
                fragmentTransaction.commit()
            }
        }
    }

    private fun refreshViews() {
        // A child is reloaded only once it is ready, so calls before that do nothing: the grid
        // needs its data loader and view, and the thumbnails need content.
        if (epgFragment != null && epgFragment!!.dataLoader != null && epgFragment!!.view != null) {
            epgFragment!!.setupEpgLoader()
            epgFragment!!.loadPrograms()
        }
        if (thumbnailFragment != null && thumbnailFragment!!.content != null) {
            // The thumbnail list restarts at the top after a lineup or mode change.
            thumbnailFragment!!.scrollPosition = 0
            thumbnailFragment!!.reloadThumbnails()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before onCreate, and the CREATED check limits the child calls to a
        // created container. Becoming visible refreshes the grid; becoming hidden removes its
        // pending refreshTask from uiHandler. Thumbnail mode is left alone.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            if (isVisibleToUser && epgFragment != null) {
                epgFragment!!.onForegroundRefresh()
            } else if (epgFragment != null) {
                epgFragment!!.uiHandler.removeCallbacks(epgFragment!!.refreshTask)
            }
        }
    }


}
