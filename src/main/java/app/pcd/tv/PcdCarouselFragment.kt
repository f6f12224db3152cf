/*
 * Shows the full list of one PCD carousel section as a browse screen. Content comes from a data
 * source that PCDPathResolver builds from the section path, two parameter maps read from the
 * fragment arguments in onCreate, and the section's default recording genre. Without such a
 * source, the section's already-loaded contentDataList is shown. Page size is read per device from
 * client configuration, and network items open network details rather than the default item
 * action.
 */
package app.pcd.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import app.browse.BrowseBaseFragment
import app.epg.ServiceHolder
import app.rows.RowUtils
import ui.channelnumber.ChannelNumberPresenter
import cheat.KeyEventHandler
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDPathResolver
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.util.StringUtils

class PcdCarouselFragment(
    val section: PCDCarouselData?,
    val titleOverride: String?
) : BrowseBaseFragment() {

    lateinit var paramsMap: MutableMap<String, String>
    lateinit var screenParamsMap: MutableMap<String, String>

    /** The screen the see-more card was on (PcdTvFragment: "home") and the network of that screen. */
    var parentScreen: String = ""
    var network: String? = null

    /**
     * Page size comes from the pcd_see_more_batch_size config object, looked up by device name and
     * falling back to its default entry when the device has no entry.
     */
    init {
        val deviceName = AppManager.getDeviceName()
        val map = AppManager.dependencies.getClientConfig().getJsonObject("pcd_see_more_batch_size")

        pageSize = if (map.has(deviceName)) {
            map.optInt(deviceName)
        } else {
            map.optInt("default")
        }
    }

    /**
     * Requires a non-null section, and paramsMap and screenParamsMap must already be set in
     * onCreate, or reading the lateinit properties throws.
     */
    override fun createContentSource(): ServiceHolder? {
        return PCDPathResolver().resolveDataSource(
            section!!.path,
            paramsMap,
            screenParamsMap,
            section.defaultRecordingGenre
        )
    }

    override fun getLayoutType(): Int {
        // A null section gets layout type 0.
        return if (section != null) RowUtils.getLayoutType(section.template) else 0
    }

    override fun getSectionName(): String {
        var sectionTitle = titleOverride

        // With no non-empty title override, the section title replaces the {SECTION_TITLE}
        // placeholder in the see-more format string; a null section throws here.
        if (!StringUtils.isNotEmpty(sectionTitle)) {
            val ptitle = AppManager.dependencies
                .resourceProvider.getString(R.string.fmt_pcd_see_more)

            sectionTitle = ptitle!!.replace("{SECTION_TITLE}", section!!.title)
        }

        return sectionTitle!!
    }

    override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType {
        return ContentInfo.ReferrerCategoryType.PCD_PAGE
    }

    override fun isFilterEnabled(): Boolean {
        // Filtering is enabled only for live-now sections; a null section throws.
        return section!!.isLiveNowRow
    }

    override fun loadContent() {
        // The source is created once and reused by later loads.
        if (contentSource == null) {
            contentSource = createContentSource()
        }

        // With no data source, the section's preloaded list is shown directly; with neither a
        // source nor a section nothing is loaded.
        if (contentSource != null) {
            super.loadContent()
        } else if (section != null) {
            AppLogger.instance().logInfo("BrowsePCDCarouselFragment", "Data Available for Carousel")
            showContent(section.contentDataList)
        }
    }

    override fun onItemClicked(
        viewHolder: Presenter.ViewHolder,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder,
        row: Row
    ) {
        // Items that are not ContentData are ignored entirely, and the base click handling does
        // not run for them.
        if (item is ContentData) {
            if (ContentData.Type.NETWORK == item.type) {
                openNetworkDetails(item)
            } else {
                super.onItemClicked(viewHolder, item, rowViewHolder, row)
            }
        }
    }

    /**
     * Parses a JSON object of string pairs from the named fragment argument; a missing or empty
     * argument gives an empty LinkedHashMap, and malformed JSON makes Gson throw.
     */
    fun readParamMap(paramKey: String): MutableMap<String, String> {
        val type = object : TypeToken<Map<String, String>>() {}.type
        val json = arguments?.getString(paramKey)
        return if (json != null && json.isNotEmpty()) {
            GsonBuilder().create().fromJson(json, type)
        } else {
            LinkedHashMap()
        }
    }

    /**
     * Unlike getSectionName, this ignores titleOverride and puts All in front of the section
     * title.
     */
    override fun getTitle(): String {
        return "All " + section!!.title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createContentSource reads both maps, so they must be set before any content load.
        paramsMap = readParamMap("mandatory_filter_map")
        screenParamsMap = readParamMap("screen_params_map")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        // The key handler's channel-number presenter is replaced with SectionRowPresenter before
        // the base view is built; uiInterface and controlsInterface must be non-null at this
        // point.
        val handler = KeyEventHandler(28)
        val ui: BrowseController = uiInterface!!
        val uaHandler: TvControllerFragment = controlsInterface!!
        handler.channelNumberPresenter = SectionRowPresenter(ui, uaHandler)
        keyHandler = handler
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    inner class SectionRowPresenter(
        fragmentInterface: BrowseController,
        uiActionHandler: TvControllerFragment
    ) : ChannelNumberPresenter(uiActionHandler, fragmentInterface) {

        /**
         * For the section whose id is networks_series, ignoring case, the request is dropped;
         * other sections get the base behavior, and a null section throws.
         */
        override fun openSeriesNetworks() {
            val isNetworkSeries = "networks_series".equals(
                section!!.id, ignoreCase = true
            )
            if (!isNetworkSeries) {
                super.openSeriesNetworks()
            }
        }
    }
}
