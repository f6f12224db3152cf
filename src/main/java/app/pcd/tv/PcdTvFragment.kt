/*
 * Shows a TV browse screen of carousel and filter rows built from a CarouselModuleModel. onCreate
 * builds the model from the fragment arguments, onViewCreated attaches a child rows fragment
 * tagged "PCDFragment" that is bound to rowsAdapter, and loadCarousels subscribes to the model's
 * module stream and turns each PCDCarouselData into a row. rowModels grows in step with
 * rowsAdapter, so an adapter index from a click finds its module. A filter-option click goes to
 * applyFilter or onRefresh, which edit selectedFilters, filterValues and filterNames, clear every
 * row and reload. onDestroy logs the exit event, finishes the load metrics at most once and
 * disposes the subscriptions.
 */
package app.pcd.tv

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.carousel.CarouselRowFactory
import app.content.ContentDetailListener
import app.deeplink.DeeplinkClickListener
import app.filter.FilterMapHelper
import app.featured2.FeaturedRowPresenter as FullBleedPresenter
import app.cymevan.CymeVanFactory
import app.cymevan.CymeVanModule as CymeVanHelper
import app.performance.PerformanceTask
import app.rows.RowUtils
import app.screens.PlaybackBaseFragment
import app.ui.util.ScrollUtils
import app.recording.series.RecordKeyController as SessionState
import tv.inline.InlineOptions as NetworkSource
import app.subnav.SubNavigationFragment
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger as EventLogger
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo
import com.symerex.client.connect.core.log.event.screen.ExitViewedScreenEvent
import com.symerex.client.connect.core.pcd.CarouselModuleModel
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDConstants
import com.symerex.client.connect.core.pcd.PCDFilterData
import com.symerex.client.connect.core.ui.ContentLabels.NetworkLabelResolver as ContentNetworkResolver
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler
import com.symerex.client.connect.tv.presenters.ButtonFilterListRow
import com.symerex.client.connect.tv.presenters.FilterListRow
import com.symerex.client.connect.tv.presenters.FilterViewHolder
import com.symerex.client.connect.tv.presenters.ImageFilterListRow
import app.tv.filter.InlineRowPresenter
import com.symerex.client.connect.tv.presenters.MessageListRow
import app.tv.filter.ModelRowPresenter
import app.tv.filter.ExtendedRowData as PIPListRowPresenter
import app.tv.filter.ModelRowPresenter as PipListRow
import com.symerex.client.connect.tv.presenters.PosterRowPresenter
import app.tv.filter.SimpleIndexedRowPresenter
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import java.util.Locale
import org.json.JSONArray
import app.pcd.tv.CarouselAttachListener as RowsChildListener
import app.pcd.tv.CarouselInlineCallbacks as CymeVanCallback
import app.pcd.tv.CarouselScrollListener as RowsScrollListener
import app.pcd.tv.PipController as PipPreviewController
import com.symerex.client.connect.tv.presenters.FilterOptionPresenter

/**
 * Registers itself as both the click and the selection listener of its rows fragment, so every
 * card and filter event on the screen arrives at onItemClicked and onItemSelected.
 */
open class PcdTvFragment : PlaybackBaseFragment(), OnItemViewClickedListener, OnItemViewSelectedListener,
    ContentDetailListener, FilterListener {

    /**
     * Created in onCreate with a PcdPresenterSelector. loadCarousels adds one adapter row
     * alongside each rowModels entry, so the same index addresses both lists.
     */
    lateinit var rowsAdapter: ArrayObjectAdapter

    /**
     * Made visible by showErrorOrEmptyState when no module is loaded, and set to GONE when the
     * first module of a load arrives.
     */
    lateinit var noResultsView: View
    /**
     * Set in onViewCreated, either as a new fragment or as the one found by tag after recreation.
     * onStart, onKeyUp and loadCarousels read it, so they depend on onViewCreated having run
     * first.
     */
    lateinit var rowsFragment: FullViewTitleFragment
    lateinit var carouselRowFactory: CarouselRowFactory
    lateinit var tvRecordButtonPresenter: SessionState
    lateinit var cymeVanHelper: CymeVanHelper
    /**
     * Built in onCreate; getTitle checks isInitialized so that it can answer before then.
     */
    lateinit var carouselModuleModel: CarouselModuleModel

    /**
     * Reset to null at the start of every click, then set to the module of the clicked content
     * row.
     */
    var selectedRowData: PCDCarouselData? = null
    lateinit var filterRowFactory: FilterRowFactory
    /**
     * Both listener fields are set to this fragment in onCreate and passed to rowsFragment in
     * onViewCreated.
     */
    lateinit var itemClickListener: PcdTvFragment
    lateinit var itemSelectedListener: PcdTvFragment

    /**
     * Each handle is disposed and set to null by disposePipSubscriptions or
     * disposeModuleSubscription before a new load and in onDestroy.
     */
    var contentDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
    var moduleSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    var pipDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Remains null when the host UI has no activity in onCreate; every use goes through a safe
     * call.
     */
    var pipPreviewController: PipPreviewController? = null
    var filterMapHelper: FilterMapHelper? = null

    /**
     * For all three position fields, -1 means "none".
     */
    var selectedRowIndex: Int = -1
    var filterRowSelectedPosition: Int = -1
    /**
     * Holds the adapter index of the last clicked filter row. After a reload,
     * showErrorOrEmptyState selects this index again and loadCarousels compares it with the
     * adapter size.
     */
    var pendingScrollPosition: Int = -1

    /**
     * Set to true by onRefresh and to false by applyFilter. A rebuilt filter row restores
     * filterRowSelectedPosition only while this is true.
     */
    var filterChanged: Boolean = false
    /**
     * Makes sure the child-attach and scroll listeners are added to the grid only once for the
     * life of this fragment, even across reloads.
     */
    var firstDataLoaded: Boolean = false
    /**
     * Guards loadMetrics.finish so that it runs once; applyFilter sets it back to false because a
     * new timed load begins there.
     */
    var sessionLogged: Boolean = false

    /**
     * Delay in milliseconds before the empty-state accessibility announcement.
     */
    val toastDuration: Int = 1000

    /**
     * Read from the "network" argument and may be null. It is passed on to the See More fragment
     * and to the inline info panel.
     */
    var network: String? = ""
    var sourceMenu: String = ""
    var sourceContentType: String = ""
    var sourceNetwork: String = ""
    var sourceConfig: String = ""

    /**
     * One shared instance, overwritten field by field on each content click and then copied into
     * the logger.
     */
    val referrerInfo = ReferrerInfo()
    val keyNavigationHelper = ScrollUtils()
    /**
     * Holds only the modules that reached the row-building step, in display order. loadedModules
     * also holds modules that arrived with no content and no filters.
     */
    val rowModels = ArrayList<PCDCarouselData>()
    val loadedModules = ArrayList<PCDCarouselData>()

    /**
     * Keyed by filter key, in insertion order, which buildFilterQuery and loadCarousels rely on.
     * Seeded with "network" in onCreate when that argument has text.
     */
    val selectedFilters = LinkedHashMap<String, String>()
    val filterValues = LinkedHashMap<String, String>()
    val filterNames = LinkedHashMap<String, String>()
    /**
     * Ids of filter modules that produced a row, in load order. The See More title appends the
     * filter names in this order. clearRows does not empty it.
     */
    val filterRowIds = LinkedHashSet<String>()

    /**
     * Map module to its index in rowModels. loadCarousels clears both maps and fills them again
     * for highlighted and expanded modules.
     */
    val highlightedRowIndexes = HashMap<PCDCarouselData, Int>()
    val expandedRowIndexes = HashMap<PCDCarouselData, Int>()

    /**
     * Timestamp taken in onCreate. It identifies this screen instance in the logger context and in
     * ExitViewedScreenEvent.
     */
    var sessionInstanceId: String = ""

    /** The content of the card that has focus; null before any. */
    var mSelectedContent: ContentData? = null

    /**
     * markEnd is called before each new timing starts. duration is set when the first module of a
     * load arrives, and finish runs in onDestroy.
     */
    val loadMetrics: PerformanceTask = PerformanceTask(-1L, -1L, "PCD")
    var loadStartTime: Long = -1
    var loadEndTime: Long = -1

    companion object {
        const val ZERO_VALUE: Int = 0
    }

    /**
     * Only a disposable that is still live is disposed and set to null. One that was already
     * disposed stays in its field.
     */
    fun disposePipSubscriptions() {
        val pip = pipDisposable
        if (pip != null && !pip.isDisposed) {
            pipDisposable?.dispose()
            pipDisposable = null
        }
        val content = contentDisposable
        if (content != null && !content.isDisposed) {
            contentDisposable?.dispose()
            contentDisposable = null
        }
    }

    /**
     * Follows the same rule as disposePipSubscriptions. It is called at the start of each load,
     * when a load fails and in onDestroy.
     */
    fun disposeModuleSubscription() {
        val subscription = moduleSubscription
        if (subscription != null && !subscription.isDisposed) {
            moduleSubscription?.dispose()
            moduleSubscription = null
        }
    }

    /**
     * Back hides the loading indicator on every press and is consumed only when the info panel was
     * open, closing it; otherwise super handles it. Page up and page down close the panel, jump
     * the grid to its first or last row, and are always consumed.
     */
    override fun onKeyUp(keyEvent: KeyEvent): Boolean {
        if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
            setLoadingVisible(false)
            if (cymeVanHelper.isContainerVisible()) {
                hideCymeVanIfShowing()
                return true
            }
        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            hideCymeVanIfShowing()
            val gridView = rowsFragment.rowsSupportFragment.verticalGridView
            keyNavigationHelper.scrollToFirst(gridView)
            return true
        } else if (keyEvent.keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            hideCymeVanIfShowing()
            val gridView = rowsFragment.rowsSupportFragment.verticalGridView
            keyNavigationHelper.scrollToLast(gridView)
            return true
        }
        return super.onKeyUp(keyEvent)
    }

    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        selectedRowData = null
        val models = rowModels
        // Content clicks are ignored while uiInterface is null. Filter-option clicks are handled
        // in the branch below.
        if (item is ContentData && uiInterface != null) {
            val contentData = item
            RowUtils.indexOfContent(contentData, row as ListRow?)

            // The adapter index of the clicked row also indexes rowModels, because loadCarousels
            // appends to both together.
            selectedRowIndex = rowsAdapter.indexOf(row)
            val rowModel = if (selectedRowIndex >= 0 && selectedRowIndex < models.size) {
                models[selectedRowIndex]
            } else null
            selectedRowData = rowModel
            // The clicked row must map to a module and must be non-null for the rest of this
            // branch to run.
            val carouselData = rowModel!!
            val listRow: ListRow = row!!

            // Positions are 1-based in the referrer. For example, a click on the fifth card of the
            // third row records row "3" and item "5".
            val info = referrerInfo
            info.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.value
            info.ReferrerSourceTitle = selectedRowData?.title
            info.ReferrerSourceQuery = selectedRowData?.path
            info.ReferrerRowPosition = (rowsAdapter.indexOf(listRow) + 1).toString()
            info.ReferrerSourceTemplateId = carouselData.template
            info.ReferrerSourceListItemPosition = (RowUtils.indexOfContent(contentData, listRow) + 1).toString()

            EventLogger.getInstance().referrerInfo.fillWith(info)

            // A click on a picture-in-picture row stops any preview that focus had scheduled.
            if (row is PipListRow) {
                pipPreviewController?.cancel()
            }

            // A card named "See More" opens PcdCarouselFragment instead of the usual content handling.
            if ("See More" == contentData.name) {
                // Localized template whose {SECTION_TITLE} placeholder receives the row title,
                // with or without filter names.
                val url = AppManager.dependencies.getLocalizedStrings().getString(2132018888)
                val query = carouselData.path
                val urlFinal = run sectionTitle@{
                    // Example: path "app:movies?x=1" splits on ":" and "?" into "app", "movies"
                    // and "x=1", so route is "movies". A path without the "app:" prefix skips this
                    // check and gets the filter names appended.
                    if (StringUtils.hasText(query) && query.startsWith("app:", false)) {
                        val routes = PCDConstants.FILTERABLE_APP_ROUTES
                        var route = ""
                        if (!query.isBlank()) {
                            val parts = query.split(":", "?")
                            if (parts.size > 1) {
                                route = parts[1]
                            }
                        }
                        // App routes without filter support keep the plain section title
                        if (!routes.contains(route)) {
                            return@sectionTitle url!!.replace("{SECTION_TITLE}", carouselData.title)
                        }
                    }
                    // Filter names are appended in filterRowIds order. For example, title "Movies"
                    // with names "Drama" and "HD" gives "Movies - Drama - HD". Rows with hideFilterTitleInSeeMore
                    // skip this.
                    var dropDownSelectionNames = carouselData.title
                    if (!carouselData.hideFilterTitleInSeeMore) {
                        for (filterId in filterRowIds) {
                            if (StringUtils.hasText(filterNames[filterId])) {
                                dropDownSelectionNames = dropDownSelectionNames + " - " + filterNames[filterId]
                            }
                        }
                    }
                    url!!.replace("{SECTION_TITLE}", dropDownSelectionNames)
                }
                val fragment = PcdCarouselFragment(carouselData, urlFinal)
                fragment.parentScreen = "home"
                // The new screen receives the mandatory filters and the current selectedFilters as
                // JSON strings under the two keys below.
                val args = Bundle()
                args.putString(
                    "mandatory_filter_map",
                    Gson().toJson(carouselModuleModel.getMandatoryFilters())
                )
                args.putString("screen_params_map", Gson().toJson(selectedFilters))
                fragment.setArguments(args)
                fragment.network = network
                uiInterface!!.showFragment(fragment, true)
            } else if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                val itemView = itemViewHolder!!.view
                // The card stays unclickable until it gains focus again, when onItemSelected sets
                // it back to clickable.
                itemView.isClickable = false
                val type = contentData.type
                if (ContentData.Type.NETWORK == type) {
                    openNetworkDetails(contentData)
                } else if (ContentData.Type.SERVICE == type) {
                    openServiceDetails(contentData.getServiceId())
                } else if (ContentData.Type.ACTION_BUTTON == type) {
                    // Only an action button that carries a sub-navigation opens
                    // SubNavigationFragment; any other action button does nothing here.
                    val actionItem = androidx.leanback.widget.Action(2L)
                    if (ContentData.Type.ACTION_BUTTON == contentData.type &&
                        actionItem.id == 2L &&
                        contentData.getSubNavigation() != null
                    ) {
                        EventLogger.getInstance().debug(
                            "PCDTVFragment",
                            "Sub-navigation Selected - " + contentData.getSubNavigation()!!.title
                        )
                        val subNavigationFragment = SubNavigationFragment(contentData.getSubNavigation())
                        uiInterface!!.showFragment(subNavigationFragment, true)
                    }
                } else {
                    // Every other content type opens the inline info panel for the card, together
                    // with the screen's network.
                    cymeVanHelper.selectItem(
                        rowViewHolder.infoContainer,
                        contentData,
                        itemView,
                        NetworkSource(network)
                    )
                }
            }
        } else if (item is PCDFilterData) {
            // The clicked filter row's index is stored so the reload can scroll back to it and
            // restore its option position.
            selectedRowIndex = rowsAdapter.indexOf(row)
            pendingScrollPosition = selectedRowIndex
            filterRowSelectedPosition = if (row is FilterListRow) row.selectedPosition else -1

            val rowModel = if (selectedRowIndex >= 0 && selectedRowIndex < models.size) {
                models[selectedRowIndex]
            } else null
            // Without a module at that index, the click changes nothing.
            rowModel?.let { module ->
                val filterRow = itemViewHolder as FilterViewHolder
                val filters = ArrayList(module.filterDataList)
                val option = item
                val filterListener = filterRow.filterListener

                // Toggling works like this. With [All, Drama, Comedy] and Drama selected, clicking
                // Comedy unselects Drama, selects Comedy and applies it. Clicking Comedy again
                // unselects it and refreshes. Clicking an option whose key is SELECT_ALL refreshes
                // instead of applying.
                if (!option.isSelected) {
                    var selectedOption: PCDFilterData? = null
                    // Only the first selected option is found and unselected, so the row is
                    // expected to hold at most one selection.
                    for (filter in filters) {
                        if (filter.isSelected) {
                            selectedOption = filter
                            break
                        }
                    }
                    selectedOption?.isSelected = false
                    filterRow.updateSelection(selectedOption, row, filters)

                    option.isSelected = true
                    filterRow.updateSelection(option, row, filters)

                    if ("SELECT_ALL" == option.filterKey) {
                        filterListener.onRefresh(module)
                    } else {
                        filterListener.applyFilter(module, option)
                    }
                } else {
                    option.isSelected = false
                    filterRow.updateSelection(option, row, filters)
                    filterListener.onRefresh(module)
                }
            }
        }
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // Every focus change, including a change to a non-content item, cancels a pending
        // picture-in-picture preview.
        pipPreviewController?.cancel()

        if (item is ContentData) {
            val contentData = item
            mSelectedContent = contentData
            if (rowViewHolder is InlineRowPresenter.InlineViewHolder) {
                // Undoes the isClickable = false set when this card was clicked in an inline row.
                itemViewHolder!!.view.isClickable = true
                cymeVanHelper.onFocusChanged()

                if (row is PipListRow) {
                    val pipController = pipPreviewController
                    if (pipController != null) {
                        // Only a live program gets a preview. Removing the previous callback first
                        // leaves just the latest focused card to start, 500 ms after it gains
                        // focus.
                        if (contentData.type == ContentData.Type.PROGRAM && contentData.isLive()) {
                            pipController.presenter = rowViewHolder.listRowPresenter as PIPListRowPresenter
                            pipController.itemViewHolder = itemViewHolder
                            pipController.channel =
                                AppManager.dependencies.getEpgRepository().getChannel(contentData.contentId)
                            val handler = pipController.handler
                            val previewRunnable = pipController.previewRunnable
                            handler.removeCallbacks(previewRunnable)
                            handler.postDelayed(previewRunnable, 500L)
                        }
                    }
                }
            }

            // For content the panel marks as show-on-focus, gaining focus runs the full click
            // path.
            if (cymeVanHelper.shouldShowOnFocus(contentData)) {
                onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        } else {
            // Focus on anything other than content, such as a filter option, clears the info
            // panel.
            cymeVanHelper.clear()
        }

        updateFocusScrollStrategy()
    }

    /**
     * Item focus scrolling is switched on only when the first module is full_bleed; nothing here
     * switches it off again.
     */
    @SuppressLint("RestrictedApi")
    fun updateFocusScrollStrategy() {
        if (StringUtils.isNotEmpty(rowModels) && "full_bleed" == rowModels[0].template) {
            rowsFragment.rowsSupportFragment.verticalGridView
                ?.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
        }
    }

    /**
     * Leaves filterRowIds and the highlighted and expanded index maps untouched; loadCarousels
     * clears the index maps itself.
     */
    fun clearRows() {
        loadedModules.clear()
        rowModels.clear()
        rowsAdapter.clear()
    }

    /**
     * Joins entries in insertion order. For example, {network=abc, genre=drama} gives
     * "network:abc|genre:drama". An empty map gives an empty string.
     */
    fun buildFilterQuery(): String {
        val builder = StringBuilder()
        val iterator = selectedFilters.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            builder.append(entry.key)
            builder.append(":")
            builder.append(entry.value)
            if (iterator.hasNext()) {
                builder.append("|")
            }
        }
        return builder.toString()
    }

    /**
     * Nothing happens when the panel is hidden, so the back and page keys can call this freely.
     */
    fun hideCymeVanIfShowing() {
        if (cymeVanHelper.isContainerVisible()) {
            cymeVanHelper.hideInfo()
            cymeVanHelper.clear()
        }
    }

    /**
     * Opens nothing when contentData is null.
     */
    override fun openContentDetail(contentData: ContentData?, source: String?) {
        val uiFragmentInterface = uiInterface!!
        if (uiFragmentInterface != null && contentData != null) {
            val bundle = Bundle()
            // A NETWORK item uses its own name instead of the resolved one. The "network" extra is
            // added only when the name has text.
            var networkName = ContentNetworkResolver.getNetworkName(contentData, source)
            if (ContentData.Type.NETWORK === contentData.type) {
                networkName = contentData.name
            }
            if (StringUtils.hasText(networkName)) {
                bundle.putString("network", networkName)
            }
            uiFragmentInterface.openDetails(contentData, bundle)
        }
    }

    /**
     * With removeOtherFilter, every earlier selection is dropped before this one is recorded.
     * selectedFilters is keyed by filter key, while filterValues and filterNames are keyed by
     * module id.
     */
    override fun applyFilter(module: PCDCarouselData, filterData: PCDFilterData) {
        if (module.removeOtherFilter) {
            selectedFilters.clear()
            filterValues.clear()
            filterNames.clear()
        }
        // Example: choosing "Drama" (key genre, value drama) in module m1 stores genre=drama, plus
        // drama and the display name under m1.
        selectedFilters[filterData.filterKey] = filterData.filterValue
        filterValues[module.id] = filterData.filterValue
        filterNames[module.id] = filterData.displayName

        // Closes the previous timing and starts a new one with a cleared metrics array and
        // duration -1. sessionLogged goes back to false, so onDestroy can finish this new load.
        loadMetrics.markEnd()
        loadStartTime = System.currentTimeMillis()
        val performanceTask = loadMetrics
        performanceTask.metrics = JSONArray()
        performanceTask.duration = -1L
        sessionLogged = false

        // A failure while logging is caught and printed, so the reload below still runs.
        try {
            EventLogger.getInstance().browseInfo.Filters = buildFilterQuery()
            EventLogger.getInstance().logEvent(ContentFilterSetEvent())
        } catch (e: Exception) {
            val logger = EventLogger.getInstance()
            e.printStackTrace()
            logger.debug(
                "PCDTVFragment",
                "Exception while logging Filter Applied Event : " + e.message
            )
        }

        // With this false, rebuilt filter rows fall back to
        // FilterRowFactory.defaultSelectedPosition instead of the remembered position.
        filterChanged = false
        clearRows()
        setLoadingVisible(true)
        loadCarousels()
    }

    /**
     * Called when a load errors or completes, and from onViewCreated when no source argument has
     * text.
     */
    fun showErrorOrEmptyState(throwable: Throwable?) {
        var lastItem: PCDCarouselData? = null

        // With no module loaded, the adapter is emptied, the no-results view is shown and a
        // localized message is announced after toastDuration ms. The throwable is logged only when
        // one is given.
        if (StringUtils.isEmpty(rowModels)) {
            rowsAdapter.clear()
            noResultsView.visibility = View.VISIBLE
            AppManager.dependencyProvider.getAccessibilityHelper()
                .announceDelayed(toastDuration.toLong(), AppManager.dependencies.getLocalizedStrings().getString(2132017622))

            if (throwable != null) {
                EventLogger.getInstance().error(
                    "PCDTVFragment",
                    "Error occurred while loading PCD carousels : {}",
                    throwable
                )
            }
        } else {
            // Searches for the first module that is not a filter row; finding one means real
            // content is on screen.
            for (item in rowModels) {
                if (item.contentType != PCDConstants.PCDContentType.FILTER) {
                    lastItem = item
                    break
                }
            }

            // Only filter rows were loaded, so show a message row below them
            if (lastItem == null) {
                val pcdTextPresenter = PcdTextPresenter()
                val listRowAdapter = ArrayObjectAdapter(pcdTextPresenter)
                listRowAdapter.add(AppManager.dependencies.getLocalizedStrings().getString(2132018446))
                rowsAdapter.add(MessageListRow(listRowAdapter))
            }
        }

        // After a filter click, selects the row at the index recorded for that click, provided any
        // module loaded.
        if (pendingScrollPosition != -1 && !StringUtils.isEmpty(rowModels)) {
            rowsFragment.setSelectedPosition(pendingScrollPosition)
        }
    }

    /**
     * Unlike applyFilter, this does not reset the load metrics, and it sets filterChanged to true.
     */
    override fun onRefresh(module: PCDCarouselData) {
        if (module.removeOtherFilter) {
            selectedFilters.clear()
            filterValues.clear()
            filterNames.clear()
        }

        // first() throws NoSuchElementException on an empty list, so a module reaching here must
        // have at least one filter. The entries under every filter key of this module are removed.
        val filters = module.filterDataList
        // Removes every key this module could have set, not only the selected one, along with its
        // id entries.
        for (filter in filters) {
            selectedFilters.remove(filter.filterKey)
        }
        filterValues.remove(module.id)
        filterNames.remove(module.id)

        // A leading SELECT_ALL option makes the rebuilt row use its default position instead of
        // the remembered one.
        if ("SELECT_ALL" == filters.first().filterKey) {
            filterRowSelectedPosition = -1
        }

        // With this true, loadCarousels puts the remembered option position back on the filter row
        // rebuilt at pendingScrollPosition.
        filterChanged = true
        clearRows()
        setLoadingVisible(true)
        loadCarousels()
    }

    /**
     * Rebuilds the row at [position] from the module's content. It is skipped for full_bleed or
     * non-content modules, and a module with no content does nothing, not even the log line.
     */
    fun refreshCarousel(module: PCDCarouselData, position: Int) {
        if (!module.contentDataList.isEmpty()) {
            if ("full_bleed" != module.template &&
                PCDConstants.PCDContentType.CONTENT == module.contentType
            ) {
                rowsAdapter.replace(
                    position,
                    carouselRowFactory.createRow(module, tvRecordButtonPresenter)
                )
            }

            EventLogger.getInstance().info("PCDTVFragment", "Carousel Refresh Complete")
        }
    }

    /**
     * "Home" is returned while onCreate has not yet built the model.
     */
    override fun getTitle(): String {
        return if (::carouselModuleModel.isInitialized) {
            carouselModuleModel.screenName
        } else {
            "Home"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts the timer whose end is the first module of the first load.
        loadStartTime = System.currentTimeMillis()
        loadMetrics.markEnd()

        arguments?.let {
            // "network" is read twice: network keeps null when the argument is missing, while
            // sourceNetwork falls back to an empty string.
            network = it.getString("network")
            sourceMenu = it.getString("source_menu") ?: ""
            sourceContentType = it.getString("source_content_type") ?: ""
            sourceNetwork = it.getString("network") ?: ""
            sourceConfig = it.getString("source_config") ?: ""
        }

        sessionInstanceId = TimeUtils.getTimestamp().toString()

        // A network argument seeds the filter map, so the first load and any See More screen are
        // already filtered by it.
        if (StringUtils.hasText(sourceNetwork)) {
            selectedFilters["network"] = sourceNetwork
        }

        carouselModuleModel = CarouselModuleModel(
            sourceMenu,
            sourceContentType,
            sourceConfig,
            AppManager.dependencies.getClientConfig(),
            AppManager.dependencies.getLocalizedStrings(),
            AppManager.dependencies.getGuideApi()
        )

        itemClickListener = this
        itemSelectedListener = this

        val presenterSelector = PcdPresenterSelector(requireContext(), this)
        RowUtils.disableRowAnimations(presenterSelector)

        rowsAdapter = ArrayObjectAdapter(presenterSelector)
        // Needs uiInterface to be set before onCreate.
        tvRecordButtonPresenter = SessionState(uiInterface!!, controlsInterface)

        carouselRowFactory = CarouselRowFactory(9)
        filterRowFactory = FilterRowFactory()

        val mandatoryFilters = carouselModuleModel.getMandatoryFilters()
        filterMapHelper = FilterMapHelper(mandatoryFilters, selectedFilters)

        // Without an activity, no preview controller is created and every picture-in-picture step
        // is skipped.
        val hostActivity = uiInterface!!.activity
        if (hostActivity != null) {
            pipPreviewController = PipPreviewController(hostActivity)
        }
    }

    /**
     * The info-panel module is created here, so onKeyUp, onItemSelected and onItemClicked depend
     * on the view having been created.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val inflate = inflater.inflate(
            2131624211,
            viewGroup,
            false
        )
        noResultsView = inflate.findViewById(2131428383)
        cymeVanHelper = CymeVanFactory.createCymeVanModule(
            uiInterface!!,
            controlsInterface,
            CymeVanCallback(this)
        )
        return inflate
    }

    /**
     * Clears the filter and screen-instance values from the logger context and logs the exit with
     * this screen's title and id.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventLogger.getInstance().eventContext.setFilters("")
        EventLogger.getInstance().eventContext.setScreenInstanceId("")

        val screenName = getTitle()
        EventLogger.getInstance().logEvent(ExitViewedScreenEvent(screenName, sessionInstanceId))

        // Metrics finish only when rows were loaded and no finish has run since the last timed
        // load.
        if (!rowModels.isEmpty() && !sessionLogged) {
            sessionLogged = true
            loadMetrics.finish()
        }

        disposeModuleSubscription()
        disposePipSubscriptions()
    }

    /**
     * Puts this screen's filter string back into the logger context on every resume.
     */
    override fun onResume() {
        super.onResume()
        EventLogger.getInstance().eventContext.setFilters(carouselModuleModel.getFilterString())
    }

    /**
     * The title view is hidden when the rows fragment reports more than one page.
     */
    override fun onStart() {
        super.onStart()
        if (rowsFragment.getPageCount() > 1) {
            rowsFragment.titleView.visibility = View.INVISIBLE
        }
    }

    /**
     * A preview scheduled by focus does not run after the screen stops.
     */
    override fun onStop() {
        super.onStop()
        pipPreviewController?.cancel()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        EventLogger.getInstance().eventContext.setFilters(carouselModuleModel.getFilterString())
        EventLogger.getInstance().eventContext.setScreenInstanceId(sessionInstanceId)

        val fragmentManager = childFragmentManager
        // On first creation, a new rows fragment is configured and added under the tag. When the
        // fragment manager already holds one, it is reused and only its listeners and the new
        // adapter are bound again.
        if (fragmentManager.findFragmentByTag("PCDFragment") == null) {
            val networkType = "NETWORK".lowercase(Locale.ROOT)
            // A network screen takes its title from the "network_title" argument, or else from the
            // screen config's title key, and stores it as "screen_title" in the arguments that are
            // then handed to the rows fragment.
            val title = if (sourceContentType == networkType) {
                val networkTitle = arguments?.getString("network_title")
                    ?: carouselModuleModel.getScreenConfig()?.getTitleKey()?.let {
                        carouselModuleModel.stringResolver.resolve(it)
                    } ?: ""
                arguments?.putString("screen_title", networkTitle)
                networkTitle
            } else {
                carouselModuleModel.getScreenConfig()?.getTitleKey()?.let {
                    carouselModuleModel.stringResolver.resolve(it)
                } ?: ""
            }

            val rowsNetworkType = "NETWORK".lowercase(Locale.ROOT)
            // Network screens use NetworkTitleFragment; all others use FullViewTitleFragment.
            val fragment: FullViewTitleFragment = if (sourceContentType == rowsNetworkType) {
                NetworkTitleFragment()
            } else {
                FullViewTitleFragment()
            }
            fragment.arguments = arguments
            rowsFragment = fragment

            rowsFragment.setOnItemViewClickedListener(itemClickListener)
            rowsFragment.setOnItemViewSelectedListener(itemSelectedListener)
            rowsFragment.setAdapter(rowsAdapter)
            rowsFragment.title = title

            // The deeplink click listener is attached only when an activity is present.
            val activity: FragmentActivity? = getActivity()
            if (activity != null) {
                val config: ClientConfig = AppManager.dependencies.getClientConfig()
                val deeplinkRouter =
                    TVDeeplinkActionHandler(
                        activity,
                        uiInterface!!,
                        controlsInterface!!,
                        loginController,
                        config
                    )

                val scheme = AppManager.dependencies.getLocalizedStrings().getString(2132018853)
                val deeplinkTemplate = ClientUtils.getWinterOlympicsDeeplink()
                // The localized scheme replaces {scheme} in the deeplink template.
                val url = deeplinkTemplate.replace("{scheme}", scheme!!)
                val clickListener = DeeplinkClickListener(url, deeplinkRouter, this, 4)
                rowsFragment.winterOlympicsClickListener = clickListener
                rowsFragment.titleViewAdapter?.setOnWinterOlympicsClickListener(clickListener)
            }

            val carouselTitle = getTitle()
            loadMetrics.screenName = carouselTitle

            rowsFragment.topPaddingResId = 2131165306

            val transaction = fragmentManager.beginTransaction()
            transaction.add(2131428287, rowsFragment, "PCDFragment")
            transaction.commit()
        } else {
            rowsFragment = fragmentManager.findFragmentByTag("PCDFragment") as FullViewTitleFragment
            rowsFragment.setOnItemViewClickedListener(itemClickListener)
            rowsFragment.setOnItemViewSelectedListener(itemSelectedListener)
            rowsFragment.setAdapter(rowsAdapter)
        }

        // A load starts only when no module is held yet. With no source argument that has text,
        // the empty state is shown instead.
        if (rowModels.isEmpty()) {
            if (StringUtils.hasText(sourceMenu) || StringUtils.hasText(
                    sourceContentType
                ) || StringUtils.hasText(sourceConfig)
            ) {
                loadCarousels()
            } else {
                showErrorOrEmptyState(Throwable("PCDTVFragment loaded without a source"))
            }
        }
    }

    /**
     * Cancels any running load and preview, and clears the highlight and expand indexes before
     * subscribing again.
     */
    fun loadCarousels() {
        disposeModuleSubscription()
        highlightedRowIndexes.clear()
        expandedRowIndexes.clear()
        disposePipSubscriptions()

        setLoadingVisible(true)

        val model = carouselModuleModel
        val displayScreen = model.clientConfig.getJsonObject("winter_olympics_menu")
            .getString("display_on_pcd_screen")
        // The screen name is compared with the configured value without regard to case, and the
        // flag must also be enabled.
        if (model.screenName.equals(displayScreen, true) && ClientUtils.isWinterOlympicsEnabled()) {
            rowsFragment.setWinterOlympicsVisible(true)
        } else {
            rowsFragment.setWinterOlympicsVisible(false)
        }

        // Both flags are local to this load: dataReceived marks the first emission and
        // alignmentApplied marks the first module that built a row.
        var dataReceived = false
        var alignmentApplied = false

        // The model emits modules one at a time, handled on the main thread, and rows are appended
        // in emission order.
        moduleSubscription = carouselModuleModel.loadCarousels(selectedFilters, filterValues).observeOn(
            io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
        ).subscribe({ t: Any? ->
            val module = t as PCDCarouselData
            if (!firstDataLoaded) {
                firstDataLoaded = true
                rowsFragment.rowsSupportFragment?.verticalGridView?.addOnChildAttachStateChangeListener(RowsChildListener(this))
                val gridView = rowsFragment.rowsSupportFragment?.verticalGridView
                if (gridView != null) {
                    val scrollListener = RowsScrollListener(this)
                    gridView.addOnScrollListener(scrollListener)
                }
            }
            // The first emission clears any old or message rows, hides loading and records the
            // duration. For example, a start at 1000 ms and a first module at 1350 ms give 350.
            if (!dataReceived) {
                clearRows()
                setLoadingVisible(false)
                loadEndTime = System.currentTimeMillis()
                loadMetrics.duration = loadEndTime - loadStartTime
            }
            loadedModules.add(module)
            // A module with neither content nor filters adds nothing beyond loadedModules.
            if ((!module.contentDataList.isEmpty()) || (!module.filterDataList.isEmpty())) {
                run moduleRows@{
                    var isFullBleed = false
                    if ("full_bleed" == module.template) {
                        // Full-bleed modules on a screen titled "Network Page" are flagged as
                        // network child pages.
                        if ("Network Page" == getTitle()) {
                            module.isNetworkChildPage = true
                        }
                        rowsAdapter.add(FullBleedPresenter.FeaturedRowItem(module))
                        isFullBleed = true
                    }
                    if (module.contentType == PCDConstants.PCDContentType.FILTER &&
                        module.filterDataList.isNotEmpty()
                    ) {
                        var filterSelectedPosition = -1
                        // The remembered position is used only after onRefresh, and only for the
                        // filter row landing at the recorded index. For example, a filter row that
                        // was at index 2 is restored when the adapter already holds 2 rows before
                        // it is added.
                        if (filterRowSelectedPosition != -1 && filterChanged) {
                            if (pendingScrollPosition == rowsAdapter.size()) {
                                filterSelectedPosition = filterRowSelectedPosition
                            }
                        }
                        val filterRowPresenter: FilterListRow? =
                            when (module.template) {
                                "filter_small_logo_horizontal" -> {
                                    val presenter = FilterOptionPresenter(this, "small_logo")
                                    val filterAdapter = ArrayObjectAdapter(presenter)
                                    for (filter in module.filterDataList) {
                                        filterAdapter.add(filter)
                                    }
                                    val imageRow = ImageFilterListRow(filterAdapter)
                                    if (filterSelectedPosition != -1) {
                                        imageRow.selectedPosition = filterSelectedPosition
                                    } else {
                                        imageRow.selectedPosition =
                                            FilterRowFactory.defaultSelectedPosition(module)
                                    }
                                    imageRow
                                }
                                "filter_small_poster_horizontal" -> {
                                    val presenter =
                                        PosterRowPresenter(this, "small_poster")
                                    presenter.posterStyle = true
                                    val filterAdapter = ArrayObjectAdapter(presenter)
                                    for (filter in module.filterDataList) {
                                        filterAdapter.add(filter)
                                    }
                                    val imageRow = ImageFilterListRow(filterAdapter)
                                    if (filterSelectedPosition != -1) {
                                        imageRow.selectedPosition = filterSelectedPosition
                                    } else {
                                        imageRow.selectedPosition =
                                            FilterRowFactory.defaultSelectedPosition(module)
                                    }
                                    imageRow
                                }
                                "filter_button_horizontal" -> {
                                    val presenter = FilterOptionPresenter(this, "button")
                                    val filterAdapter = ArrayObjectAdapter(presenter)
                                    for (filter in module.filterDataList) {
                                        filterAdapter.add(filter)
                                    }
                                    val buttonRow = ButtonFilterListRow(filterAdapter)
                                    if (filterSelectedPosition != -1) {
                                        buttonRow.selectedPosition = filterSelectedPosition
                                    } else {
                                        buttonRow.selectedPosition =
                                            FilterRowFactory.defaultSelectedPosition(module)
                                    }
                                    buttonRow
                                }
                                else -> null
                            }
                        // A filter module with an unknown template adds no row
                        if (filterRowPresenter == null) {
                            return@moduleRows
                        }
                        rowsAdapter.add(filterRowPresenter)
                        filterRowIds.add(module.id)
                    } else if (!isFullBleed && module.contentType == PCDConstants.PCDContentType.CONTENT) {
                        rowsAdapter.add(carouselRowFactory.createRow(module, tvRecordButtonPresenter))
                    }
                    // The index stored for highlighted and expanded modules is the module's
                    // position in rowModels.
                    rowModels.add(module)
                    val indexOf = rowModels.size - 1
                    if (module.isHighlighted) {
                        highlightedRowIndexes[module] = indexOf
                    }
                    if (module.isExpanded) {
                        expandedRowIndexes[module] = indexOf
                    }
                    // The first module that reaches this point sets the grid's top alignment for
                    // the whole load. The dimension is chosen by whether that module is
                    // full_bleed, and otherwise by whether it shows a title.
                    if (!alignmentApplied) {
                        val isFullBleedRow = "full_bleed" == module.template
                        if (isFullBleedRow) {
                            rowsFragment.rowsSupportFragment?.setAlignment(0)
                        }
                        val paddingResId = if (isFullBleedRow) {
                            2131167126
                        } else if (module.showTitle) {
                            2131167127
                        } else {
                            2131167128
                        }
                        rowsFragment.rowsSupportFragment.setAlignment(
                            rowsFragment.requireContext()
                                .resources
                                .getDimensionPixelSize(paddingResId)
                        )
                    }
                    alignmentApplied = true
                }
            }
            // The first emission hides the no-results view, even when that module added no row.
            if (!dataReceived) {
                noResultsView.visibility = View.GONE
            }
            dataReceived = true
        }, { throwable: Throwable ->
            setLoadingVisible(false)
            showErrorOrEmptyState(throwable)
            EventLogger.getInstance()
                .error("PCDTVFragment", "Error occurred while loading PCD data {}", throwable.message)
            disposeModuleSubscription()
        }, {
            // On completion, showErrorOrEmptyState adds the empty view or, when only filter rows
            // loaded, a message row.
            if (!dataReceived) {
                setLoadingVisible(false)
            }
            showErrorOrEmptyState(null)
        })
    }

    /** What a click on the inline carousel's content goes to (CarouselInlineCallbacks.onContentLoaded): this screen. */
    val clickHandler: PcdTvFragment
        get() = this

    /** Opens the details of [contentData] with [extras] (the "network" key) on the browse screen. */
    fun onContentClicked(contentData: ContentData, extras: Bundle) {
        // Does nothing while uiInterface is null.
        uiInterface?.openDetails(contentData, extras)
    }
}
