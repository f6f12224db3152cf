package com.symerex.client.connect.tv.hpt.event

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel

/**
 * Writes the events of the HPT ad tiles to the app log. A statement names the tile by placeholders
 * that are filled from [CtaUiModel]: [TILE_POSITION] (its place in the carousel), [LINE_ITEM_ID]
 * and [EXTERNAL_PROVIDER_ID] (of its advertisement; "null" when the ad has no provider).
 */
class AdLogger {

    fun logEvent(eventName: String, itemSaved: CtaUiModel, logStatement: String, extraInfo: String?, source: String?) {
        val ad = itemSaved.advertisement
        val statement = logStatement
            .replace("[TILE_POSITION]", itemSaved.tilePosition.toString())
            .replace("[LINE_ITEM_ID]", ad.lineItemId)
            .replace("[EXTERNAL_PROVIDER_ID]", ad.externalProviderId.toString())
        AppLogger.getInstance().error(TAG, "$eventName $statement ($extraInfo) source:$source")
    }

    companion object {
        const val TAG = "AdLogger"
    }
}
