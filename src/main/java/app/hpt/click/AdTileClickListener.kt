/*
 * Routes a tap on a card or ad tile to one of four handlers chosen by an integer mode. The three
 * untyped constructor values are cast back to the types that mode expects. Mode 0 forwards a
 * content item to its presenter's listener, and mode 2 opens an OTT deeplink for a media asset.
 * Any other mode (the secondary constructor uses 3) fills navigation and referrer logging fields,
 * then passes a module intent on for launch. Mode 1 handles an ad tile's call-to-action: it
 * reports click tracking once per tile, then branches on the ad's action to open content, a
 * provider app or a channel, and every logged failure ends in a localized toast.
 */
package app.hpt.click

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.content.hasActiveOffer
import app.deeplink2.DeepLinkBuilder
import app.di2.SeriesResultConsumer
import app.errors2.RequestTag
import app.home.HomeSectionsLoader
import app.lineup.LineupUtils
import app.modulelist.ModuleListState
import modules.ModuleItem
import app.series.SeriesLoader
import app.tv.details.ContentRowPresenter
import app.ui.cards.BaseCardPresenter
import app.ui.cards.CardViewHolder
import tv.inline.ContentWrapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RecentsHelper
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.connect.tv.hpt.model.HPTCallToAction
import com.symerex.client.connect.tv.hpt.ui.CtaController
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.connect.tv.hpt.ui.EpgContentHolder
import com.symerex.client.connect.tv.hpt.util.DefaultErrorConsumer
import com.symerex.client.connect.tv.hpt.util.SubscriptionErrorConsumer
import com.symerex.client.rest.data.Advertisement
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.util.d_2

/**
 * Holds the click inputs as Any? so one listener type serves every mode. The casts in onClick
 * throw if the stored values do not match the mode, and mode 0 also needs host to be a non-null
 * String.
 */
class AdTileClickListener(
    val primary: Any?,
    val secondary: Any?,
    val host: Any?,
    val mode: Int
) : View.OnClickListener {

    /**
     * Builds a module-tap listener by putting the module, holder and activity into primary,
     * secondary and host with mode 3, which onClick handles in its else branch.
     */
    constructor(
        basePresenter: BaseCardPresenter,
        module: ModuleItem,
        holder: CardViewHolder,
        activity: Activity
    ) : this(module, holder, activity, 3) // mode 3

    /**
     * Modes:
     * 0 = content item tap   (ContentData data, ContentItemPresenter presenter, String dataSourceId)
     * 1 = HPT ad CTA button  (EpgContentHolder epgContentHolder, CtaUiModel ctaUiModel, CtaController controller)
     * 2 = OTT asset tap      (ContentRowPresenter presenter, MediaData mediaData, ContentWrapper contentWrapper)
     * else = module tap      (ModuleItem module, CardViewHolder holder, Activity activity)
     */
    override fun onClick(view: View) {
        // Because the else branch catches every value other than 0, 1 and 2, mode 3 and any
        // unexpected number both take the module path.
        when (mode) {
            0 -> { // content item tapped, forwarded to the presenter's listener
                // In mode 0, primary is the tapped item, and host is the data source id passed
                // along with it to the presenter's item listener.
                val data = primary as ContentData
                val presenter = secondary as ContentItemPresenter
                AppLogger.getInstance()
                    .debug("f", "Item Tapped: " + data.title)
                presenter.itemClickListener.onContentItemClicked(data, host as String)
            }

            1 -> { // HPT ad tile call-to-action button
                // In mode 1, primary is the tile holder that owns the event tracker, secondary is
                // the tile's UI model (named url here), and host is the controller supplying the
                // optional handler.
                val epgContentHolder = primary as EpgContentHolder
                val url = secondary as CtaUiModel
                val uiContract = host as CtaController
                EpgContentHolder.logDebug("CTA button onClick()")
                val tracker = epgContentHolder.adEventTracker
                val ad: Advertisement = url.advertisement

                // Click tracking is reported only once per tile.
                if (!url.clickTracked) {
                    // The flag is set before the events are handed to the executor. Repeated taps
                    // on the same model therefore never re-send the click URLs, even though the
                    // action below still runs on each tap.
                    url.clickTracked = true
                    val macroResolver = tracker.macroResolver
                    // The tile position is registered as the [TILE_POSITION] replacement before
                    // resolving. For example, a click URL containing that macro gets 3 for a tile
                    // whose tilePosition is 3.
                    macroResolver.setReplacement("[TILE_POSITION]", url.tilePosition.toString())
                    val clickUrls = macroResolver.resolveMacroList(ad.trackingInfo?.clickEventsUrls)
                    // Maps every resolved URL to -1 for the executor's per-URL map. Duplicate URLs
                    // collapse to a single key in this map, while the list passed beside it keeps
                    // both copies.
                    val dummyMap = clickUrls.associateWith { -1 }.toMutableMap()
                    tracker.adEventExecutor.executeEvents(
                        url, clickUrls, dummyMap, true,
                        AdEventExecutor.HPTEventType.CLICK_EVENT
                    )
                }
                // An ad with no call-to-action is looked up as the empty string. If fromValue
                // returns null the click ends here without the toast, unlike the failure paths
                // below.
                val action = HPTCallToAction.fromValue(ad.callToAction ?: "") ?: return
                val ctaHandler = uiContract.handler
                // Branches on the enum's declaration position, so reordering HPTCallToAction
                // constants changes which branch each action takes. The failure texts name branch
                // 0 More Info, 2 Watch Now and 3 Direct Tune. With a null handler every branch
                // falls through to the toast.
                when (action.ordinal) {
                    0 -> if (ctaHandler != null) {
                        val seriesMetadataRootId = ad.seriesMetadataRootId
                        // More Info tries the series root id first, then the shared ref id. It
                        // logs a failure only when both are null or empty.
                        if (seriesMetadataRootId != null && seriesMetadataRootId.length > 0) {
                            val providerId = ad.externalProviderId ?: ""
                            // With no external provider id, the series is opened directly from a
                            // minimal ContentData carrying only the id and the series type,
                            // without loading anything first.
                            if (providerId.isEmpty()) {
                                val contentData = ContentData().apply {
                                    this.contentId = ad.seriesMetadataRootId
                                    this.typeName = "series"
                                    this.type = ContentDataMapper.toContentType("series")
                                }
                                ctaHandler.openContentDetails(
                                    contentData, providerId, ad.adChannelsData
                                )
                                return
                            }
                            // With a provider id, the series is loaded on the io scheduler, and
                            // its result or error is handled on the main thread by consumers given
                            // the handler, tile model and ad. The click returns at once, so the
                            // toast is not shown from here.
                            SeriesLoader.loadSeries(ad.seriesMetadataRootId, true)
                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(SeriesResultConsumer(ctaHandler, providerId, url, ad), DefaultErrorConsumer(ctaHandler, url))
                            return
                        }
                        val sharedRefId = ad.sharedRefId
                        if (sharedRefId != null && sharedRefId.length > 0) {
                            val providerId = ad.externalProviderId ?: ""
                            val channels = ad.adChannelsData
                            val mediaDataSingle =
                                ContentRefUtils.fetchContentByRef(ad.sharedRefId, "shared_ref", null, true, true)
                            // If fetchContentByRef gives null, nothing is subscribed and the
                            // method still returns, so this case produces neither a screen nor the
                            // toast.
                            if (mediaDataSingle != null) {
                                mediaDataSingle.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(HomeSectionsLoader(providerId, ctaHandler, url, channels), SubscriptionErrorConsumer(ctaHandler, url))
                            }
                            return
                        }
                        // The failure key comes from the HPT tag plus a fixed sequence number. The
                        // message templates keep their bracket macros and are passed as written,
                        // together with the tile model.
                        val ref = RequestTag("HPT").apply { sequence = 61 }
                        val key = ref.buildKey()
                        ctaHandler.adLogger.logCtaFailure(
                            url,
                            "MORE_INFO_FAIL",
                            "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: asset id is empty lineItemId:[LINE_ITEM_ID]",
                            "No action on CTA due to asset id not available",
                            key
                        )
                    }

                    // This action does nothing when a handler exists. Without a handler it falls
                    // through to the toast like the other branches.
                    1 -> if (ctaHandler != null) return

                    2 -> if (ctaHandler != null) {
                        val externalProviderId = ad.externalProviderId
                        val adLogger = ctaHandler.adLogger
                        // Watch Now needs an external provider id that also has playback
                        // instructions registered. A missing id and an unregistered id are logged
                        // as separate failures.
                        if (externalProviderId == null || externalProviderId.length == 0) {
                            val ref = RequestTag("HPT").apply { sequence = 82 }
                            val key = ref.buildKey()
                            adLogger.logCtaFailure(
                                url,
                                "WATCH_NOW_FAIL",
                                "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: external provider id missing lineItemId:[LINE_ITEM_ID]",
                                "No action on CTA due to external_provider_id not available",
                                key
                            )
                        } else if (AppManager.dependencies.ottDeeplinkHandler.playbackInstructions.keys.contains(externalProviderId)) {
                            // Series data takes precedence over VOD data. When the ad has neither,
                            // contentData is null and the provider's app is launched instead of
                            // specific content.
                            val contentData = when {
                                ad.adSeriesData != null -> ContentDataMapper.fromSeries(ad.adSeriesData!!)
                                ad.adVodData != null -> {
                                    val vodData = ad.adVodData
                                    // Copies the ad's category onto the VOD data only when the VOD
                                    // has none and the ad has one, so an existing VOD category is
                                    // never overwritten.
                                    if (vodData != null && !StringUtils.hasItems(vodData.category) && StringUtils.hasItems(ad.category)) {
                                        vodData.category = ad.category
                                    }
                                    ContentDataMapper.fromVod(ad.adVodData!!)
                                }

                                else -> null
                            }

                            val fragment = ctaHandler.uiFragment
                            if (contentData == null) {
                                // No content to play: open the provider's app, or the store if it is unknown.
                                val deeplinkHandler = AppManager.dependencies.ottDeeplinkHandler
                                val activity = fragment.activity
                                val ottIntent = deeplinkHandler.playbackInstructions[externalProviderId]
                                // A package name in the playback instructions is needed to launch
                                // the provider's app. Otherwise a VIEW intent restricted to the
                                // com.android.vending package is launched.
                                if (ottIntent != null && !StringUtils.isEmpty(ottIntent.packageName)) {
                                    val packageName = ottIntent.packageName
                                    // Searches the activities that declare the TV launcher
                                    // category for one belonging to the provider's package. Only
                                    // the first match is used.
                                    val launchers = activity.applicationContext
                                        .packageManager
                                        .queryIntentActivities(
                                            Intent("android.intent.action.MAIN")
                                                .addCategory("android.intent.category.LEANBACK_LAUNCHER"),
                                            0
                                        )
                                    val info = launchers
                                        .filter { it.activityInfo.packageName == packageName }
                                        .firstOrNull()
                                    if (info != null) {
                                        val activityInfo = info.activityInfo
                                        val launchIntent = Intent.makeMainActivity(
                                            ComponentName(activityInfo.packageName, activityInfo.name)
                                        )
                                        // Launches that package's main activity first. The first
                                        // value of launchIntent's result pair must be a Boolean,
                                        // and when it is false the intent built from the playback
                                        // instructions is tried instead.
                                        if (!(OTTDeeplinkHandler.launchIntent(activity, launchIntent!!).first as Boolean)) {
                                            OTTDeeplinkHandler.launchIntent(activity, OTTDeeplinkHandler.buildIntent(ottIntent))
                                        }
                                        return
                                    }
                                    // When the package has no TV launcher activity, the intent
                                    // built from the playback instructions is launched directly.
                                    OTTDeeplinkHandler.launchIntent(activity, OTTDeeplinkHandler.buildIntent(ottIntent))
                                    return
                                }
                                val storeIntent = Intent("android.intent.action.VIEW")
                                storeIntent.setPackage("com.android.vending")
                                OTTDeeplinkHandler.launchIntent(activity, storeIntent)
                                return
                            }

                            // Gets the content's media entries. An empty list logs a failure
                            // naming the external provider id.
                            val mediaDataList = LineupUtils.getMediaList(contentData)
                            if (mediaDataList.isEmpty()) {
                                val ref = RequestTag("HPT").apply { sequence = 84 }
                                val key = ref.buildKey()
                                adLogger.logCtaFailure(
                                    url,
                                    "WATCH_NOW_FAIL",
                                    "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: provider id missing in content provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                    "No action on CTA due to empty media list for content",
                                    key
                                )
                            } else {
                                // Only the first media entry is examined: its provider id is
                                // mapped to an external id and must equal the ad's. A later entry
                                // from the matching provider is never considered, and a mismatch
                                // logs a failure.
                                val mediaDataProviderId = mediaDataList[0].providerId
                                val providerFromContent = AppManager.dependencies.providerMapper().toExternalProviderId(mediaDataProviderId)
                                if (externalProviderId == providerFromContent) {
                                    val mediaData = mediaDataList[0]
                                    val deeplinkHandler = AppManager.dependencies.ottDeeplinkHandler
                                    // Opens the deeplink with the fragment's activity, pairing the
                                    // first media entry with the content built above.
                                    deeplinkHandler.openOttDeeplink(fragment.activity, mediaData, contentData)
                                    return
                                }
                                val ref = RequestTag("HPT").apply { sequence = 83 }
                                val key = ref.buildKey()
                                adLogger.logCtaFailure(
                                    url,
                                    "WATCH_NOW_FAIL",
                                    "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: external provider id doesnot match with content, provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                    "No action on CTA due to external_provider_id not matching with content",
                                    key
                                )
                            }
                        } else {
                            val ref = RequestTag("HPT").apply { sequence = 81 }
                            val key = ref.buildKey()
                            adLogger.logCtaFailure(
                                url,
                                "WATCH_NOW_FAIL",
                                "Ad_tile_[TILE_POSITION]_Watch_Now_no_action_on_CTA_Click: launch info not available provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                                "No action on CTA due to playback instructions not available for external_provider_id",
                                key
                            )
                        }
                    }

                    3 -> if (ctaHandler != null) {
                        val channels = ad.adChannelsData
                        val adLogger = ctaHandler.adLogger
                        if (channels == null || !channels.isEmpty()) {
                            // Skip linear OTT channels; keep channels known to the lineup with an active offer.
                            val validChannels = ad.adChannelsData?.filter { channel ->
                                val mediaClass = channel.media_class
                                if (StringUtils.isNotEmpty(mediaClass)) {
                                    val ottMediaClasses = AppManager.dependencies.getClientConfig().getJsonArray("linear_ott_media_class")
                                    for (index in 0 until ottMediaClasses.length()) {
                                        if (ottMediaClasses.optString(index) == mediaClass) {
                                            return@filter false
                                        }
                                    }
                                }
                                AppManager.dependencies.channelRepository().findChannel(channel.id) != null &&
                                    hasActiveOffer(channel.offers)
                            }
                            // Only when no channel passed the filter does this look for the first
                            // channel LineupUtils treats as OTT. That channel is deep-linked
                            // instead of opened in details.
                            val firstValidChannel = if (validChannels.isNullOrEmpty()) {
                                ad.adChannelsData?.firstOrNull { LineupUtils.isOttChannel(it) }
                            } else null
                            if (validChannels.isNullOrEmpty()) {
                                if (firstValidChannel != null) {
                                    val mediaData = ContentDataMapper.fromChannel(Channel(firstValidChannel))
                                    // Looks up app media data for the channel's media data.
                                    // Without it the deeplink cannot be opened, so the failure is
                                    // logged.
                                    val appMediaData = RecentsHelper.findMediaData(mediaData)
                                    if (!StringUtils.allNotNull(appMediaData)) {
                                        val ref = RequestTag("HPT").apply { sequence = 72 }
                                        val key = ref.buildKey()
                                        adLogger.logCtaFailure(
                                            url,
                                            "DIRECT_TUNE_FAIL",
                                            "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: OTT Channel launch info not available lineItemId:[LINE_ITEM_ID]",
                                            "No action on CTA due to playback instructions not available for OTT Channel",
                                            key
                                        )
                                    } else {
                                        val deeplinkHandler = AppManager.dependencies.ottDeeplinkHandler
                                        deeplinkHandler.openOttDeeplink(ctaHandler.uiFragment.activity, appMediaData!!, mediaData)
                                        return
                                    }
                                } else {
                                    // First channel that is not a linear OTT channel.
                                    val channelToCheck = ad.adChannelsData?.firstOrNull { channel ->
                                        val mediaClass = channel.media_class
                                        if (StringUtils.isNotEmpty(mediaClass)) {
                                            val ottMediaClasses = AppManager.dependencies.getClientConfig().getJsonArray("linear_ott_media_class")
                                            for (index in 0 until ottMediaClasses.length()) {
                                                if (ottMediaClasses.optString(index) == mediaClass) {
                                                    return@firstOrNull false
                                                }
                                            }
                                        }
                                        true
                                    }
                                    // Only a list in which every channel has a linear OTT media
                                    // class reaches this failure log.
                                    if (channelToCheck != null) {
                                        ctaHandler.openChannelDetails(channelToCheck)
                                        return
                                    } else {
                                        val ref = RequestTag("HPT").apply { sequence = 72 }
                                        val key = ref.buildKey()
                                        adLogger.logCtaFailure(
                                            url,
                                            "DIRECT_TUNE_FAIL",
                                            "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: OTT Channel launch info not available lineItemId:[LINE_ITEM_ID]",
                                            "No action on CTA due to playback instructions not available for OTT Channel",
                                            key
                                        )
                                    }
                                }
                            } else {
                                // Prefer the channel whose aspect ratio ranks highest in the configured order.
                                var chosenChannel: ChannelData? = null
                                // Walks the configured priority order and takes the first valid
                                // channel whose aspect ratio equals the earliest listed value. For
                                // example, with the order X, Y and valid channels rated Y then X,
                                // the X channel wins because X is checked first.
                                for (target in AppManager.dependencies.getClientConfig().getStringList("media_quality_priority_order")) {
                                    chosenChannel = validChannels.firstOrNull {
                                        StringUtils.isNotEmpty(it.media_aspect_ratio) && it.media_aspect_ratio == target
                                    }
                                    if (chosenChannel != null) {
                                        break
                                    }
                                }
                                // Without any match, or with an empty priority list, the first
                                // valid channel is used.
                                if (chosenChannel == null) {
                                    chosenChannel = validChannels[0]
                                }
                                if (chosenChannel != null) {
                                    ctaHandler.openChannelDetails(chosenChannel)
                                } else {
                                    ctaHandler.openChannelDetails(validChannels.first())
                                }
                                // Returns after opening channel details, so the toast is skipped.
                                return
                            }
                        } else {
                            val ref = RequestTag("HPT").apply { sequence = 71 }
                            val key = ref.buildKey()
                            adLogger.logCtaFailure(
                                url,
                                "DIRECT_TUNE_FAIL",
                                "Ad_tile_[TILE_POSITION]_Direct_Tune_no_action_on_CTA_Click: no channels received lineItemId:[LINE_ITEM_ID]",
                                "No action on CTA due to no channels received",
                                key
                            )
                        }
                    }
                }

                // Reached by every mode 1 path that did not return. This covers each logged
                // failure, a null handler, and any action ordinal outside 0 to 3.
                val appContext = AppManager.getContext()
                // The message is read by resource id from the localized strings and shown with the
                // application context rather than the tile's activity.
                val errorMsg = AppManager.dependencies.getLocalizedStrings().getString(2132017483)
                ToastHelper.showToast(appContext, errorMsg)
            }

            2 -> { // OTT asset tapped in a content row
                // In mode 2, the content comes from the wrapper, while the presenter supplies both
                // the deeplink handler and the activity it opens from.
                val presenter = primary as ContentRowPresenter
                val mediaData = secondary as MediaData
                val contentWrapper = host as ContentWrapper
                val contentData = contentWrapper.content()
                presenter.deeplinkHandler.openOttDeeplink(presenter.activity, mediaData, contentData)
            }

            else -> { // module item tapped
                // The flags array is passed to d_2.G together with the path and intent below.
                val activityFlags = intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val holder = secondary as CardViewHolder
                // The adapter position is logged one-based. For example, position 0 becomes "1"
                // for both SelectedIndex and ReferrerRowPosition.
                val moduleAdapterPosition = holder.modulePosition()
                val module = primary as ModuleItem

                val moduleId = module.templateId
                val datalistId = module.datalistId
                AppLogger.getInstance()
                    .debug(
                        "a", "Module_ID: " + " " +
                                "Template_ID: " + moduleId + " " +
                                "Datalist_ID: " + datalistId + " " +
                                "Module_Position: " + moduleAdapterPosition + " " +
                            "Item_Position: "
                    )

                // Resets Navigation Info keys.
                AppLogger.getInstance().navigationInfo.resetNavigationInfo()

                // Populate NavigationInfo keys.
                AppLogger.getInstance().navigationInfo.SelectedIndex =
                    (moduleAdapterPosition + 1).toString()
                // The tile type comes from the module's first item. A module with no items throws
                // here, and that first item must be ContentData.
                AppLogger.getInstance().navigationInfo.TileType =
                    NavigationInfo.getTileType(module.items[0] as ContentData)
                AppLogger.getInstance().navigationInfo.TileName = module.name
                var tileName: String? = module.name

                // These navigation fields are set right after the reset, so none of them keeps a
                // value from an earlier tap.
                AppLogger.getInstance().navigationInfo.TemplateID = moduleId
                AppLogger.getInstance().navigationInfo.DatalistID = datalistId

                // Populate ReferrerInfo keys i.e. "ReferrerCategory", "ReferrerSourceTemplateId", "ReferrerSourceQuery", "ReferrerRowPosition", "ReferrerSourceTitle".
                AppLogger.getInstance().referrerInfo.ReferrerCategory =
                    ContentInfo.ReferrerCategoryType.IN_APP.value
                // The template id is reused as the referrer template, and the module name set into
                // tileName above becomes the referrer title.
                AppLogger.getInstance().referrerInfo.ReferrerSourceTemplateId = moduleId
                AppLogger.getInstance().referrerInfo.ReferrerSourceQuery = module.searchQuery
                AppLogger.getInstance()
                    .referrerInfo.ReferrerRowPosition =
                    (moduleAdapterPosition + 1).toString()
                AppLogger.getInstance().referrerInfo.ReferrerSourceTitle = tileName
                // A module's ottAppProvider intent is used as it is when present. Only otherwise
                // is a new intent built with the module id, section id, search query and a path
                // from DeepLinkBuilder.
                val intent = module.ottAppProvider ?: Intent().apply {
                    putExtra("module_id", module.moduleId)
                    putExtra("module_section_id", datalistId)
                    putExtra("fullSearchQuery", module.searchQuery)
                    putExtra(
                        "moduleActivityPath",
                        DeepLinkBuilder.buildPath(
                            DeepLinkBuilder.context.getString(2132018372),
                            module.pathSegment
                        )
                    )
                }
                // Title and template extras are added only when the intent lacks them, so values
                // already carried by an ottAppProvider intent take precedence.
                if (intent.getStringExtra("title") == null) {
                    intent.putExtra("title", module.title)
                }
                if (intent.getStringExtra(("moduleItemTemplate")) == null) {
                    intent.putExtra("moduleItemTemplate", moduleId)
                }
                // Without a search query or data source, the module reads the items handed over here.
                if (StringUtils.isEmpty(module.searchQuery) && intent.getStringExtra("data_source_id") == null) {
                    // The module's items are stored before the call below, and only when neither a
                    // search query nor a data source id exists.
                    ModuleListState.pendingItems = module.items
                }
                // The path is read back from the intent. For an ottAppProvider intent it is
                // whatever that intent carries, which can be null.
                val moduleActivityPath = intent.getStringExtra("moduleActivityPath")
                // host must be an Activity here. The path, flags, the 0 argument and the intent
                // are passed to d_2.G unchanged.
                d_2.G(
                    host as Activity,
                    moduleActivityPath, activityFlags, 0, intent
                )
            }
        }
    }
}
