/*
 * Decides what happens when a call-to-action on an ad tile is clicked, and reports the failure
 * cases. handleCtaClick makes three checks in order: the provider has playback instructions, the
 * content has media, and the first media item's provider resolves to the same external id. The
 * first check that fails shows an error toast and logs a MORE_INFO_FAIL event with its own
 * sequence number, and the deeplink opens only if all three pass. subscriptionErrorHandler is the
 * shared error path that the consumer classes call for failed subscriptions, and it logs with
 * sequence 62. openWithBundle opens a page with flags marking it as coming from this screen.
 */
package com.symerex.client.connect.tv.hpt.util

import android.os.Bundle
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.hpt.event.AdLogger
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.rest.data.ChannelData
import app.errors2.RequestTag
import app.lineup.LineupUtils
import navigation.ContentNavigator

class CTAButtonHandler(
    private val uiFragmentInterface: BrowseController,
    private val uiActionHandler: TvControllerFragment,
    private val adLogger: AdLogger,

) {

    /**
     * Logs the throwable's message, records the MORE_INFO_FAIL event for the given model, then
     * shows the toast.
     */
    val subscriptionErrorHandler: (Throwable, CtaUiModel) -> Unit = { throwable, viewModel ->

        AppLogger.get()
            .error(
                HptUtilLogTags.TAG,
                "Error Going to Details Page: " + throwable.message
            )
        logAdverseEvent(adLogger, viewModel)
        showErrorToast()
    }

    companion object {
        fun handleCtaClick(
            ctaButtonHandler: CTAButtonHandler,
            externalProviderId: String,
            epgData: ContentData,
            itemSaved: CtaUiModel
        ) {
            val deepLinkHandler = AppManager.getDependencyProvider().ottDeeplinkHandler
            // Checks only the keys of the playback instruction map for the provider id, not the
            // instructions themselves.
            if (!deepLinkHandler.getPlaybackInstructions().keys.contains(externalProviderId)) {
                ctaButtonHandler.showErrorToast()
                logMissingInstructionsEvent(itemSaved, ctaButtonHandler.adLogger)
            } else {
                // A missing media list takes priority over a provider mismatch, because the id
                // comparison below needs a first element.
                val mediaList = LineupUtils.getProgramOrSeriesMedia(epgData)
                if (mediaList.isEmpty()) {
                    ctaButtonHandler.showErrorToast()
                    logEmptyMediaListEvent(itemSaved, ctaButtonHandler.adLogger)
                } else {
                    // Only the first media item is checked: if its provider resolves to "y" while
                    // the ad names "x", the click shows the toast.
                    val resolveExternalId =
                        AppManager.getDependencyProvider().ottAppProvider.resolveExternalId(mediaList[0].providerId)
                    if (externalProviderId != resolveExternalId) {
                        ctaButtonHandler.showErrorToast()
                        logProviderIdMismatchEvent(itemSaved, ctaButtonHandler.adLogger)
                    } else
                        AppManager.getDependencyProvider().ottDeeplinkHandler
                            .openOttDeeplink(
                                ctaButtonHandler.uiFragmentInterface.activity,
                                mediaList.get(0),
                                epgData
                            )
                }
            }
        }

        /**
         * Sequence 62, used only through subscriptionErrorHandler.
         */
        private fun logAdverseEvent(
            adLogger: AdLogger,
            itemSaved: CtaUiModel
        ) {
            val source = RequestTag("HPT")
            source.sequence = 62
            adLogger.logEvent(
                eventName = "MORE_INFO_FAIL",
                itemSaved = itemSaved,
                logStatement = "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: failed to resolve asset lineItemId:[LINE_ITEM_ID]",
                extraInfo = "No action on CTA due to asset id not resolved",
                source = source.build()
            )
        }

        /**
         * Sequence 63, for a provider with no playback instructions.
         */
        private fun logMissingInstructionsEvent(itemSaved: CtaUiModel, adLogger: AdLogger) {
            val source = RequestTag("HPT")
            source.sequence = 63
            adLogger.logEvent(
                eventName = "MORE_INFO_FAIL",
                itemSaved = itemSaved,
                logStatement = "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: launch info not available provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                extraInfo = "No action on CTA due to playback instructions not available for exclusive content",
                source = source.build()
            )
        }

        /**
         * Sequence 65, for content whose media list is empty.
         */
        private fun logEmptyMediaListEvent(itemSaved: CtaUiModel, adLogger: AdLogger) {
            val source = RequestTag("HPT")
            source.sequence = 65
            adLogger.logEvent(
                eventName = "MORE_INFO_FAIL",
                itemSaved = itemSaved,
                logStatement = "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: provider id missing in resolved content provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                extraInfo = "No action on CTA due to empty media list for resolved content",
                source = source.build()
            )
        }

        /**
         * Sequence 64, for a resolved provider id that differs from the ad's.
         */
        private fun logProviderIdMismatchEvent(itemSaved: CtaUiModel, adLogger: AdLogger) {
            val source = RequestTag("HPT")
            source.sequence = 64
            adLogger.logEvent(
                eventName = "MORE_INFO_FAIL",
                itemSaved = itemSaved,
                logStatement = "Ad_tile_[TILE_POSITION]_More_Info_no_action_on_CTA_Click: external provider id doesnot match with resolved content, provider:[EXTERNAL_PROVIDER_ID] lineItemId:[LINE_ITEM_ID]",
                extraInfo = "No action on CTA due to external_provider_id not matching with resolved content",
                source = source.build()
            )
        }

    }

    /**
     * The channelIdList key is added only for a non-null, non-empty channel list, so the receiving
     * page must treat it as optional.
     */
    fun openWithBundle(epgData: ContentData, externalProviderId: String, channels: List<ChannelData>?) {
        val bundle = Bundle().apply {
            putBoolean("isFromHPTScreen", true)
            putString("externalProviderId", externalProviderId)
            channels?.takeIf { it.isNotEmpty()}
            ?.map { it.id }?.let { ArrayList(it) }?.let { putStringArrayList("channelIdList", it) }
        }
        uiFragmentInterface.openPage(epgData, bundle)
    }

    private fun openChannelDetails(channelData: ChannelData): Unit {
        try {
            val contentData = ContentDataMapper.map(Channel(channelData))
            ContentNavigator.navigate(contentData, uiFragmentInterface, uiActionHandler, contentData.navigationSource())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the localized open-page error on the browse controller's activity, for every failure
     * path in this file.
     */
    fun showErrorToast() {
        ToastHelper.showToast(uiFragmentInterface.activity, AppManager.dependencies.getLocalizedStrings().getString(
            com.symerex.client.connect.tv.R.string.HPT_ERROR_OPEN_PAGE))
    }
}
