package com.symerex.client.connect.tv.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.dispatch4.EpgGuideFragment
import android.widget.ScrollView
import android.widget.TextView
import app.epg.programs.ProgramGuideLoader
import app.epg.programs.TimeWindow
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.ChannelInfo
import com.symerex.client.connect.core.epg.EpgFragment
import com.symerex.client.connect.core.epg.EpgSeriesEntry
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import navigation.ContentNavigator

/**
 * The TV live guide ("live" and "catch_up" categories): the programs of the coming half-hour
 * windows, loaded window by window by a [ProgramGuideLoader] for the lineup that [dmaManager]
 * picks. Focusing a program selects it; clicking it plays it. Its category menu filters the guide
 * by the live filters of the client config; its lineup label switches between the home and the
 * local lineup where both exist.
 */
class LiveTvFragment : PlaybackBaseFragment(), ProgramGuideLoader.ProgramLoaderView {

    /** Loads the guide's program windows for this screen. */
    class GuideController(val fragment: LiveTvFragment) {
        /** The loader of the current lineup; null until [setupEpgLoader]. */
        var dataLoader: ProgramGuideLoader? = null
        /** The screen the loader reports its loading state to; null until [setupEpgLoader]. */
        var view: ProgramGuideLoader.ProgramLoaderView? = null
        private var windows: Disposable? = null

        /** Starts a fresh loader (e.g. after the lineup changed); earlier windows are dropped. */
        fun setupEpgLoader() {
            windows?.dispose()
            fragment.windows.clear()
            val dependencies = AppManager.dependencies
            val loader = ProgramGuideLoader(EpgStateHolder.getInstance(), fragment, fragment.dmaManager, dependencies.getEpgChannelManager())
            dataLoader = loader
            view = fragment
            windows = loader.windows
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ window -> fragment.onWindowLoaded(window) }, { error ->
                    AppLogger.getInstance().error(TAG, "Error loading program window. $error")
                })
        }

        /** Asks for the next batch of windows unless one is loading or none is left. */
        fun loadPrograms() {
            val loader = dataLoader ?: return
            if (!loader.loading && loader.hasMoreWindows()) {
                loader.loadNextBatch()
            }
        }

        fun release() {
            windows?.dispose()
            windows = null
        }
    }

    /** The guide's rows: one header per window, then its programs, each focusable. */
    inner class GuideView(context: android.content.Context) : LinearLayout(context) {
        init {
            orientation = VERTICAL
        }

        /** Rebuilds the rows from the windows loaded so far, keeping only favorites in favorite mode. */
        fun reload() {
            removeAllViews()
            val favoritesOnly = EpgStateHolder.getInstance().isFilterEnabled()
            for (window in windows) {
                val header = TextView(context)
                header.text = window.title ?: window.toString()
                addView(header)
                for (item in window.programs) {
                    val program = item as? ContentData ?: continue
                    if (favoritesOnly && !favoritesFilter.isFavoriteChannel(program.getChannelId() ?: "")) continue
                    addView(programView(program))
                }
            }
        }

        private fun programView(program: ContentData): View {
            val row = TextView(context)
            row.text = program.title
            row.isFocusable = true
            row.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    selectItem(program, false)
                }
            }
            row.setOnClickListener { selectItem(program, true) }
            return row
        }
    }

    /** The scrolling area of the guide's rows. */
    class GuideContainer(context: android.content.Context) : ScrollView(context) {
        /** Whether the guide shows on screen (the channel number keys then skip their check). */
        val isVisible: Boolean
            get() = isShown
    }

    /** The live filters of the client config; choosing one filters the guide by it. */
    inner class CategoryMenu(val container: LinearLayout) {

        fun show(animate: Boolean) {
            container.removeAllViews()
            val state = EpgStateHolder.getInstance()
            for (filter in state.getFilters()) {
                val entry = TextView(container.context)
                entry.text = filter.display_name
                entry.isFocusable = true
                entry.setOnClickListener {
                    state.setSelectedFilter(filter)
                    hide()
                    refresh()
                }
                container.addView(entry)
            }
            container.visibility = View.VISIBLE
            if (animate) {
                container.alpha = 0f
                container.animate().alpha(1f).start()
            }
            container.getChildAt(0)?.requestFocus()
        }

        fun hide() {
            container.visibility = View.GONE
        }
    }

    val epgController = GuideController(this)

    val dmaManager: EpgDmaManager
        get() = AppManager.dependencies.getEpgDmaManager()

    /** The profile's favorite channels, which the guide keeps alone in favorite mode. */
    val favoritesFilter: FavoritesManager
        get() = AppManager.dependencies.getFavoritesManager()

    /** How the user reached the live guide; LivePresenter copies it into the shared page info when a program is clicked. */
    @JvmField
    val pageInfo = com.symerex.client.connect.core.log.event.payload.ReferrerInfo()

    /** The windows loaded so far, oldest first. */
    val windows = ArrayList<TimeWindow>()

    /** The program that has focus (or was last chosen); null before any. */
    var selectedItem: ContentData? = null

    /** Whether the shell's menu is shown over the guide; the guide takes no focus meanwhile. */
    var menuShown = false
        private set

    lateinit var epgContainer: GuideContainer
    lateinit var guideView: GuideView
    lateinit var lineUpLabel: TextView
    lateinit var buttonSearch: TextView
    lateinit var infoView: TextView
    lateinit var categoryMenu: CategoryMenu

    override fun getTitle(): String = "Guide"

    /**
     * Whether this is the catch-up guide (category "catch_up", e.g. the back key of the channel number entry): the
     * past programs of the catch-up channels, one row a channel, in an [EpgGuideFragment] over the guide's channels,
     * opened at the channel last watched.
     */
    val isCatchUp: Boolean
        get() = "catch_up" == arguments?.getString("uitag")

    /** The catch-up guide's place (catch-up only). */
    var catchUpContainer: FrameLayout? = null

    /**
     * Whether the live guide is the guide grid ([EpgFragment], as the phone's): on Fire TV, where its channel rows
     * carry the favourite star. Elsewhere the live guide is the list of half-hour windows.
     */
    val isGuideGrid: Boolean
        get() = !isCatchUp && AppManager.isFireTV()

    /** The guide grid's place (Fire TV's live guide only). */
    var gridContainer: FrameLayout? = null

    /**
     * The guide grid's host: a focused program shows in the info line, a chosen one's channel plays (as [selectItem]);
     * focus is not restored into a program (the grid's inline info panel, which that restore shows, is made by nothing
     * in the build: ProgramCueLoader is out).
     */
    val gridListener = object : EpgFragment.EpgFragmentListener {
        override fun onProgramFocused(mProgram: EpgSeriesEntry) {
            infoView.text = "${mProgram.programData.name} (${mProgram.programData.channelId})"
        }
        override fun onChannelsLoaded(channelEntries: java.util.ArrayList<ChannelInfo>) {}
        override fun onProgramSelected(mChannel: Channel) = selectItem(ContentDataMapper.fromChannel(mChannel), true)
        override fun hasFocusableContent(): Boolean = false
        override fun focusProgram(channel: Channel, scrollToVisible: Boolean) {}
        override fun clearContent() {}
        override fun onRefresh() {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        lineUpLabel = TextView(context)
        lineUpLabel.isFocusable = true
        buttonSearch = TextView(context)
        buttonSearch.isFocusable = true
        infoView = TextView(context)
        val menu = LinearLayout(context)
        menu.orientation = LinearLayout.VERTICAL
        menu.visibility = View.GONE
        categoryMenu = CategoryMenu(menu)
        guideView = GuideView(context)
        val scroll = GuideContainer(context)
        scroll.addView(guideView)
        epgContainer = scroll
        root.addView(lineUpLabel)
        root.addView(buttonSearch)
        root.addView(infoView)
        root.addView(menu)
        root.addView(scroll)
        if (isCatchUp) {
            scroll.visibility = View.GONE
            val catchUp = FrameLayout(context)
            catchUp.id = View.generateViewId()
            root.addView(catchUp, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            catchUpContainer = catchUp
        } else if (isGuideGrid) {
            scroll.visibility = View.GONE
            val grid = FrameLayout(context)
            grid.id = View.generateViewId()
            root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            gridContainer = grid
        }
        updateMode(false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val catchUp = catchUpContainer
        if (catchUp != null) {
            val manager = AppManager.dependencies.getEpgChannelManager()
            val channels = manager.getSortedChannels()
            for (channel in channels) {   // a catch-up row is the channel with the program it airs now
                val now = manager.getLiteProgram(channel.id) ?: continue
                channel.startTime = now.startTime
                channel.title = now.name
            }
            if (channels.isNotEmpty()) {
                val guide = EpgGuideFragment()
                guide.contentRepository = uiInterface
                guide.loadingIndicator = controlsInterface
                guide.contentList = ArrayList(channels)
                guide.currentProgram = manager.getChannel(ClientUtils.getLastWatchedChannelId()) ?: channels[0]
                childFragmentManager.beginTransaction().replace(catchUp.id, guide).commit()
            }
            return
        }
        val grid = gridContainer
        if (grid != null) {
            val epg = EpgFragment()
            epg.listener = gridListener
            childFragmentManager.beginTransaction().replace(grid.id, epg).commit()
            return
        }
        epgController.setupEpgLoader()
        epgController.loadPrograms()
    }

    override fun onDestroyView() {
        epgController.release()
        super.onDestroyView()
    }

    override fun showLoading() {
        setLoadingVisible(true)
    }

    override fun hideLoading() {
        setLoadingVisible(false)
    }

    fun onWindowLoaded(window: TimeWindow) {
        windows.add(window)
        guideView.reload()
        if (selectedItem == null) {
            selectedItem = window.programs.firstOrNull() as? ContentData
            updateContent()
        }
    }

    /** Selects [item]; with [play] it is played in the shell's player. */
    fun selectItem(item: ContentData?, play: Boolean) {
        selectedItem = item
        updateContent()
        if (play && item != null) {
            ContentNavigator.navigate(item, uiInterface, controlsInterface, true)
        }
    }

    /** Shows the selected program's title and time. */
    fun updateContent() {
        val item = selectedItem
        infoView.text = if (item == null) "" else "${item.title} (${item.getChannelId() ?: ""})"
    }

    /** Closes the shell's menu over the guide. */
    fun hideMenu() {
        uiInterface?.hideMenu(true)
    }

    fun setMenuShown(shown: Boolean) {
        menuShown = shown
        epgContainer.descendantFocusability =
            if (shown) ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /**
     * Notes the lineup switch that the label [labelRes] asks for: the home listings come back
     * into the home, any other lineup takes the user out of it.
     */
    fun applyDmaState(labelRes: Int) {
        dmaManager.dmaSwitch = if (labelRes == R.string.local_home_listings) {
            EpgDmaManager.EpgDmaSwitch.OOM_TO_IM
        } else {
            EpgDmaManager.EpgDmaSwitch.IM_TO_OOM
        }
        AppLogger.getInstance().info(TAG, "Lineup switch ${dmaManager.dmaSwitch}")
    }

    /** Shows the guide again from the windows loaded so far (e.g. after a lineup switch). */
    fun refreshContent() {
        guideView.reload()
        updateContent()
    }

    /**
     * Reads the lineup mode into the lineup label (which names the lineup to switch to) and shows
     * the label only where both lineups exist.
     */
    fun updateMode(animate: Boolean) {
        val strings = AppManager.dependencies.getLocalizedStrings()
        lineUpLabel.text = if (dmaManager.mode == EpgDmaManager.EpgDmaMode.HomeLineUp) {
            strings.getString(R.string.love_channel_lineup)
        } else {
            strings.getString(R.string.local_home_listings)
        }
        lineUpLabel.visibility = if (canSwitchLineUp(epgController)) View.VISIBLE else View.GONE
        if (animate) {
            lineUpLabel.alpha = 0f
            lineUpLabel.animate().alpha(1f).start()
        }
    }

    /** Loads the guide afresh for the current lineup and filter. */
    fun refresh() {
        epgController.setupEpgLoader()
        epgController.loadPrograms()
    }

    companion object {
        private const val TAG = "LiveTvFragment"

        /** Whether the guide of [controller] may switch between the home and the local lineup. */
        @JvmStatic
        fun canSwitchLineUp(controller: GuideController): Boolean =
            controller.fragment.dmaManager.dmaEnabled
    }
}
