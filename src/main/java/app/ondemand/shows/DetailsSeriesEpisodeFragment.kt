/*
 * Shows the details page for a series or a single episode as a stack of Leanback rows, held in a
 * sparse adapter whose keys are fixed row slots, so each row can be set or cleared on its own and
 * in any order. loadData starts a request through ContentPresenter and shows a progress indicator.
 * The presenter then calls back into this fragment, which fills the details and placeholder slots,
 * the season row, the recordings and upcoming rows, and a further list row as each part arrives.
 * Picking a season asks the presenter for that season's episodes, and onSectionsLoaded rebuilds
 * those rows when the answer comes back. The awaitingData flag is set before each load and lets
 * setContentData log the loaded content once per load.
 */
package app.ondemand.shows

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.SparseArrayObjectAdapter
import pagedata.ContentLoadListener
import pagedata.ContentPresenter
import pagedata.ContentRequest
import app.details.DetailsFragment
import app.disk.LocalizedStrings
import app.error.ErrorDialog
import app.errors2.RequestTag
import app.epg.ProfileDataStore as RowHeader
import app.cymevan.CymeVanFactory
import app.recording.series.RecordKeyController
import app.rows.RowUtils
import app.screens.PlaybackBaseFragment
import app.series.EpisodeContent
import app.series.EpisodeLists
import app.series.SeasonProvider
import app.series.SeriesContent
import app.tv.details.EpisodePresenter
import app.tv.details.EpisodePresenter2
import app.tv.filter.AdapterConfig as RecordButtonPresenter
import app.tv.details.RowPresenterListener
import app.seasons.SeasonItem
import app.tv.details.SeriesDetailsPresenter
import app.tv.filter.AdapterConfig
import app.tv.filter.AdapterConfigBuilder
import app.tv.filter.InlineRowPresenter
import app.tv.filter.PlaceholderItem
import app.tv.filter.PlaceholderPresenter
import app.tv.filter.RowPresenterWrapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.ui.ContentLabels
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.NetworkUtil
import com.symerex.client.util.StringUtils

/**
 * Acts as the load listener for its ContentPresenter and as the row and episode callback for the
 * presenters it builds, so most methods below are called by those objects rather than by this
 * class.
 */
open class DetailsSeriesEpisodeFragment : DetailsFragment(), ContentLoadListener, RowPresenterListener {
    private lateinit var contentPresenter: ContentPresenter
    private lateinit var episodePresenter: EpisodePresenter2
    private lateinit var spacingPresenter: InlineRowPresenter
    private lateinit var recordButtonPresenter: RecordButtonPresenter
    private lateinit var rowsAdapter: SparseArrayObjectAdapter
    private lateinit var detailsData: ContentRequest
    /**
     * The recordings and upcoming rows are kept so onReady can make their adapters rebind every
     * item; onSectionsLoaded sets both back to null when it clears their slots.
     */
    private var recordingsRow: ContentRow? = null
    private var relatedRow: ContentRow? = null
    /**
     * Holds the season row last built by addRelatedSection; handleSeekKey reads its size and
     * onSeasonSelected walks its items.
     */
    private var seasonRow: ListRow? = null
    /**
     * Holds the season on show; addRelatedSection falls back to the first season's number only
     * while this is empty.
     */
    private var selectedSeason: String? = null
    /**
     * Stays true from loadData until the first non-null content reaches setContentData, so content
     * logging runs once per load.
     */
    private var awaitingData = false
    /**
     * One shared instance goes into the last slot each time details arrive.
     */
    private val placeholderItem = PlaceholderItem()
    private val localizedStrings: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

    override fun onScreenResumed() {
        // Details are reloaded only while position 0, the details row, holds the selection and the
        // request carries episode content; otherwise nothing is reloaded.
        if (rowsFragment.selectedPosition == 0) {
            val episode = detailsData.episode
            val data: ContentData? = episode?.content()
            if (data != null) {
                contentPresenter.loadDetails(data)
            }
        }
        if (rowController.isTitleView) {
            rowController.updateTitleView()
        }
    }

    override fun showError(e: Throwable) {
        // A null diagnostic code leaves the dialog's error code empty. Otherwise a NET request tag
        // records the error, and its key becomes the code shown.
        val code = RestUtil.diagnosticCode(e)
        val errorCode: String
        if (code == null) {
            errorCode = ""
        } else {
            val tag = RequestTag("NET")
            tag.sequence = code
            tag.recordError(e)
            errorCode = tag.buildKey()
        }
        val builder = ErrorDialog.Builder(" error: " + e)
        builder.setErrorCode(errorCode)
        builder.setListener(object : ErrorDialog.ErrorDialogCallback {
            override fun onCancel() {
                // Cancel pops this screen.
                uiInterface?.popScreen(true)
            }

            override fun onRetry() {
                // Retry empties every row slot before reloading, so old rows are not left beside
                // the new results.
                rowsAdapter.clear()
                contentPresenter.load()
            }
        })
        builder.setContext(context)
        builder.show()
    }

    override fun onKeyUp(event: KeyEvent): Boolean {
        // Back while the title view is open closes that view and returns focus instead of leaving
        // the screen, and the event is consumed.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && rowController.isTitleView) {
            rowController.hideTitleView()
            rowController.restoreFocus()
            return true
        }
        return super.onKeyUp(event)
    }

    /**
     * The title depends only on whether the request carries an episode.
     */
    override fun getTitle() = if (detailsData.episode != null) "Episode Details" else "Series Details"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentPresenter = ContentPresenter()
        val theme = AppManager.theme

        val fromScreen = fromHptScreen!!
        // The request ties the referenced item to the active profile id and is handed to the
        // presenter, which uses it on each load.
        detailsData =
            ContentRequest(refId, refType, sharedId, AppManager.dependencies.getProfileManager().activeProfileId)
        contentPresenter.request = detailsData
        // playerController is set here because onCreateView and createContentSource pass it on to
        // the record button and details presenters.
        playerController = RecordKeyController(uiInterface!!, controlsInterface!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All presenters are built before super.onCreateView is called; createContentSource reads
        // the lateinit spacingPresenter and throws if it runs before that field is set.
        contentPresenter.listener = this

        episodePresenter = EpisodePresenter2()
        episodePresenter.resources = localizedStrings
        episodePresenter.episodeHandler = this
        episodePresenter.restClickListener = this
        episodePresenter.errorDialogListener = this

        // Built with builder argument 6 and a fixed style resource, expanded and driven by
        // playerController; this presenter renders the playable and upcoming episode rows.
        val config = AdapterConfigBuilder(6)
        config.styleRes = 2132083078
        config.tvRecordButtonPresenter = playerController
        config.expanded = true
        recordButtonPresenter = RecordButtonPresenter(config)
        recordButtonPresenter.focusListener = this
        spacingPresenter = InlineRowPresenter()
        spacingPresenter.horizontalSpacing = resources.getDimensionPixelSize(R.dimen.srp_rec_spacing)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        contentPresenter.destroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data loads only when no slot is filled yet, so a view recreated over a filled adapter
        // keeps its rows instead of fetching them again.
        if (rowsAdapter.size() == 0) {
            loadData()
        }
    }

    override fun handleSeekKey(event: KeyEvent): Boolean {
        var handled = false
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Copies the field into a local so the null check smart-casts it.
            val seasonRow = this.seasonRow
            // With a single entry in the season row, jump directly between the details row and the recordings row
            if (seasonRow != null && seasonRow.adapter.size() == 1) {
                // Position 2 is the third filled row, so the one-item season row is skipped. For
                // example, with details, seasons and recordings present, down from 0 lands on
                // recordings.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rowsFragment.selectedPosition == 0) {
                    rowsFragment.setSelectedPosition(2, true)
                    return true
                }
                if (!rowController.isTitleView && event.keyCode == KeyEvent.KEYCODE_DPAD_UP && rowsFragment.selectedPosition == 2) {
                    rowsFragment.setSelectedPosition(0, true)
                    return true
                }
            }
        }
        // SparseArrayObjectAdapter.size counts only filled slots. For example, details, seasons,
        // recordings and placeholder give size 4, so DPAD_DOWN at position 2 is swallowed and
        // focus never moves onto the placeholder, which sits last because its key is the highest.
        val size: Int = rowsAdapter.size()
        // Swallow DPAD_DOWN on the second-to-last row
        if (rowsFragment.selectedPosition == size - 2 && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            handled = true
        } else {
            handled = super.handleSeekKey(event)
        }
        return handled
    }

    override fun resetContent(): ObjectAdapter {
        // Each call builds a fresh presenter selector and a new adapter, which drops every row set
        // before.
        val cardPresenterSelector = createContentSource()
        RowUtils.disableRowAnimations(cardPresenterSelector)
        rowsAdapter = SparseArrayObjectAdapter(cardPresenterSelector)
        return rowsAdapter
    }

    override fun createContentSource(): ClassPresenterSelector {
        val rowPresenterSelector = ClassPresenterSelector()
        val callErrorDialog = clickCallback
        rowPresenterSelector.addClassPresenter(SeriesContent::class.java, SeriesDetailsPresenter(uiInterface!!.activity, playerController, callErrorDialog, false))
        rowPresenterSelector.addClassPresenter(EpisodeContent::class.java, EpisodePresenter(uiInterface!!.activity, playerController, callErrorDialog, false))
        // ClassPresenterSelector tries a row's own class first, so ContentRow rows get
        // spacingPresenter, while plain ListRow rows such as the season and related-loading rows
        // get a ListRowPresenter with no focus zoom.
        rowPresenterSelector.addClassPresenter(ContentRow::class.java, spacingPresenter)
        rowPresenterSelector.addClassPresenter(ListRow::class.java, ListRowPresenter(0))

        // Uses the same spacing dimension as spacingPresenter, but wrapped rows get a separate
        // presenter instance.
        val h: Int = context!!.resources.getDimensionPixelSize(R.dimen.srp_rec_spacing)
        val inlineRowPresenter = InlineRowPresenter()
        inlineRowPresenter.horizontalSpacing = h
        rowPresenterSelector.addClassPresenter(RowPresenterWrapper::class.java, inlineRowPresenter)
        rowPresenterSelector.addClassPresenter(PlaceholderItem::class.java, PlaceholderPresenter())
        return rowPresenterSelector
    }

    override fun createAdapterConfig(): CymeVanFactory.CymeVanCallback = object : CymeVanFactory.CymeVanCallback() {
        // Gives the factory the rows fragment it works on.
        override fun get(): RowsSupportFragment = rowsFragment

        override fun onContentLoaded(data: ContentData) {
            val args = Bundle()
            // The network label is passed to the new details screen only when one can be shown for
            // this item.
            val network = ContentLabels.getNetworkForDisplay(data, network)
            if (network != null) {
                args.putString("network", network)
            }

            val fragment: PlaybackBaseFragment = uiInterface!!.createDetails(data, args) as PlaybackBaseFragment
            uiInterface!!.showFragment(fragment, true)

            // The item's position in the selected row is logged as a string along with its tile
            // type and title. Related-content items are also tagged as a recommendation tile
            // before the referrer fields are set.
            val position = RowUtils.indexOfContent(data, selectedRow)
            AppLogger.getInstance().navigation.resetNavigationInfo()
            AppLogger.getInstance().navigation.TileType = NavigationInfo.getTileType(data)
            AppLogger.getInstance().navigation.TileName = data.title
            AppLogger.getInstance().navigation.ItemPosition = position.toString()
            AppLogger.getInstance().content.fillTileSelectedContentInfo(data)
            if (data.sourceType === ContentDataSource.Type.RELATED_CONTENT) {
                AppLogger.getInstance().content.update(data, "Recommendation Tile")
            }
            AppLogger.getInstance().content.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.value
            AppLogger.getInstance().content.ReferrerModuleID = "No Module (Related Content)"
        }

        override fun onReady() {
            // Notifying the full range makes every episode card rebind, and then the saved row is
            // selected again.
            if (recordingsRow != null) {
                (recordingsRow!!.adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, recordingsRow!!.adapter.size())
            }
            if (relatedRow != null) {
                (relatedRow!!.adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, relatedRow!!.adapter.size())
            }
            rowController.selectRow(selectedRow)
        }
    }

    override fun resolveContent(data: ContentData): ContentData {
        // For an episode, the series' current content replaces it when the request has one; any
        // other item is returned unchanged.
        if (data.contentType === ContentData.ContentType.EPISODE) {
            val result: ContentData? = detailsData.series?.currentContent
            if (result != null) {
                return result
            }
        }
        return data
    }

    fun loadData() {
        // Without network, an error dialog is shown and awaitingData is left as it was, so no load
        // starts.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            AppLogger.getInstance().debug("NET003DEBUG", "DetailsSeriesEpisodeFragment initData() network not available")
            showNetworkErrorDialog("DetailsSeriesEpisodeFragment: no network available")
            return
        }

        // The flag is set before load, so content delivered by this load, even at once, gets
        // logged by setContentData.
        awaitingData = true
        contentPresenter.load()
        controlsInterface!!.showProgress()
    }

    override fun showContent(v: SeriesContent) {
        controlsInterface?.hideProgress()
        // Series and episode results share the details slot, and either one also puts the
        // placeholder into the last slot.
        rowsAdapter.set(ROW_IDX_DETAILS, v)
        rowsAdapter.set(ROW_IDX_PLACEHOLDER, placeholderItem)

        setContentData(v.content)
    }

    override fun onEpisodeLoaded(e: EpisodeContent) {
        controlsInterface?.hideProgress()
        rowsAdapter.set(ROW_IDX_DETAILS, e)
        rowsAdapter.set(ROW_IDX_PLACEHOLDER, placeholderItem)

        setContentData(e.content())
    }

    override fun addRelatedSection(provider: SeasonProvider, episodeList: EpisodeLists?) {
        // A null list counts as empty, so the season row is built only when at least one playable
        // or upcoming episode exists.
        val lists = episodeList ?: EpisodeLists(ArrayList())
        val seasons = provider.seasons
        if (StringUtils.isNotEmpty(lists.playableEpisodes) || StringUtils.isNotEmpty(lists.upcomingEpisodes)) {
            val b = ArrayObjectAdapter(episodePresenter)

            if (StringUtils.isNotEmpty(seasons)) {
                var selected = false
                for (season in seasons) {
                    // Seasons with an empty number are left out, but their selected flag still
                    // counts. For example, a single season with an empty number and selected true
                    // yields one "show only" item marked as selected.
                    if (!season.seasonNumber.isEmpty()) {
                        b.add(season)
                    }
                    selected = selected || season.selected
                }
                if (b.size() == 0) {
                    b.add(SeasonItem(localizedStrings.resolveString(R.string.show_only), 0, selected))
                }
            } else {
                // With no seasons at all, a single unselected "show only" item stands in.
                b.add(SeasonItem(localizedStrings.resolveString(R.string.show_only), 0, false))
            }

            seasonRow = ListRow(b)
            rowsAdapter.set(ROW_IDX_SEASONS, seasonRow)

            // The first season becomes the default only when no season was picked before.
            if (StringUtils.hasItems(seasons) && StringUtils.isEmpty(selectedSeason)) {
                selectedSeason = seasons[0].seasonNumber
            }
        }
        // The recordings and upcoming slots are always cleared here, even when no season row was
        // built, and onSectionsLoaded fills them again.
        rowsAdapter.clear(ROW_IDX_RECORDINGS)
        rowsAdapter.clear(ROW_IDX_RELATED)
    }

    override fun onItemsLoaded(list: List<ContentData>) {
        if (StringUtils.hasItems(list)) {
            // Uses builder argument 2 and its own record key controller, separate from the one
            // that drives the episode rows.
            val config = AdapterConfigBuilder(2)
            config.tvRecordButtonPresenter = RecordKeyController(uiInterface!!, controlsInterface!!)
            val presenter = AdapterConfig(config)
            // A list with items fills the related-loading slot; otherwise that slot is cleared.
            rowsAdapter.set(ROW_IDX_RELATED_LOADING, ListRow(ArrayObjectAdapter(presenter).apply { addAll(0, list) }))
        } else {
            rowsAdapter.clear(ROW_IDX_RELATED_LOADING)
        }
    }

    override fun onSectionsLoaded(episodeList: EpisodeLists?, season: String?) {
        // selectedSeason takes the given value even when it is null, and the season row is rebound
        // so its items redraw.
        val details = episodeList ?: EpisodeLists(ArrayList())
        selectedSeason = season
        val seasonRow = this.seasonRow
        if (seasonRow != null) {
            (seasonRow.adapter as ArrayObjectAdapter).notifyArrayItemRangeChanged(0, seasonRow.adapter.size())
        }

        if (StringUtils.isNotEmpty(details.playableEpisodes)) {
            // Playable episodes go into a ContentRow so that createContentSource's selector gives
            // them the spacing presenter.
            val b = ArrayObjectAdapter(recordButtonPresenter)
            b.addAll(0, details.playableEpisodes)
            recordingsRow = ContentRow(b)
            rowsAdapter.set(ROW_IDX_RECORDINGS, recordingsRow)
        } else {
            recordingsRow = null
            rowsAdapter.clear(ROW_IDX_RECORDINGS)
        }

        val upcoming = details.upcomingEpisodes
        if (StringUtils.isNotEmpty(upcoming)) {
            val b = ArrayObjectAdapter(recordButtonPresenter)
            b.addAll(0, upcoming)
            relatedRow = ContentRow(b)
            // The upcoming row gets a header titled from a string resource, and its spoken
            // description is that title joined to a second resource.
            val strings = AppManager.dependencies.getLocalizedStrings()
            val title = strings.resolveString(2132019053)
            val header = RowHeader(title, 0)
            header.contentDescription = StringUtils.join(title, strings.resolveString(2132017214))
            relatedRow!!.headerItem = header
            rowsAdapter.set(ROW_IDX_RELATED, relatedRow)
        } else {
            // The slot and the field are cleared together, so onReady does not notify a row that
            // is no longer shown.
            rowsAdapter.clear(ROW_IDX_RELATED)
            relatedRow = null
        }
    }

    override fun onResumeContent() {
        // Clears every slot and then reloads from the start, which also turns content logging back
        // on.
        rowsAdapter.clear()
        loadData()
    }

    fun setContentData(data: ContentData?) {
        // selectedContent follows every call, null included, while contentData keeps the last
        // non-null value.
        selectedContent = data
        if (data != null) {
            contentData = data
            if (awaitingData) {
                awaitingData = false
                AppLogger.getInstance().content.updateContentData(data)
                if (arguments != null) {
                    val id: String? = arguments?.getString("recordingid")
                    // The type is "recording" for individual or series recording content,
                    // otherwise "catchup" when the arguments say so, otherwise empty; the id comes
                    // from the recordingid argument.
                    var type: String = ""
                    val contentType = contentType
                    if ((contentType === ContentData.Type.INDIVIDUAL_RECORDING) || (contentType === ContentData.Type.SERIES_RECORDING)) {
                        type = "recording"
                    } else {
                        val recordingType: String? = arguments?.getString("recordingtype")
                        if ("catchup" == recordingType) {
                            type = "catchup"
                        }
                    }
                    AppLogger.getInstance().content.update(id, false, type)
                }
            }
        }
    }

    /**
     * Refreshed data is ignored here.
     */
    override fun onDataRefreshed(contentData: ContentData) {}

    override fun getContentData(): Any? = contentData

    /**
     * A separate subclass of ListRow lets the presenter selector tell episode rows apart from
     * plain list rows.
     */
    inner class ContentRow(adapter: ObjectAdapter?) : ListRow(adapter)

    companion object {
        /**
         * SparseArrayObjectAdapter orders rows by key, so these slot numbers also fix the order on
         * screen, with the placeholder last of them.
         */
        const val ROW_IDX_DETAILS = 0
        private const val ROW_IDX_SEASONS = 1
        private const val ROW_IDX_RECORDINGS = 2
        private const val ROW_IDX_RELATED = 3
        private const val ROW_IDX_RELATED_LOADING = 4
        private const val ROW_IDX_PLACEHOLDER = 5
    }

    /**
     * A season picked in the season row becomes the season on show and its episode rows load
     * (onSectionsLoaded redraws the row). The "show only" item stands for the series' episodes
     * without seasons.
     */
    override fun onSeasonSelected(season: SeasonItem) {
        // Only the picked item, matched by identity, is marked as selected, and every other season
        // item is cleared.
        val seasons = seasonRow?.adapter
        if (seasons != null) {
            for (i in 0 until seasons.size()) {
                (seasons.get(i) as? SeasonItem)?.let { it.selected = it === season }
            }
        }
        // The "show only" item is recognised by its label text and requests an empty season
        // number. Any other item requests its own number; for example, season "2" loads "2".
        val showOnly = season.seasonNumber == localizedStrings.resolveString(R.string.show_only)
        contentPresenter.loadSeasons(if (showOnly) "" else season.seasonNumber)
    }
}
