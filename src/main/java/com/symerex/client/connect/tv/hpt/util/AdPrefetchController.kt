package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import cheat.KeyEventHandler

/**
 * Holds an ad data model, its data source and the presenter attached to them.
 */

class AdPrefetchController(val adDataModel: AdDataModel,
                           val dataSource: KeyEventHandler?) {

    /**
     * Null until a presenter is attached; callers must handle null.
     */
    var presenter: AdDataEvent?=null

    companion object {
        /**
         * Resolves to "AdPrefetchController".
         */
        val TAG : String? = AdPrefetchController::class.simpleName
    }

    /** The last ad event shown in the ad carousel row: [presenter] under the name the login dispatcher (kind 4) sets. */
    var adCarouselRow: AdDataEvent?
        get() = presenter
        set(value) {
            presenter = value
        }
}
