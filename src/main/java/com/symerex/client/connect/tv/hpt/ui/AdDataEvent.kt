package com.symerex.client.connect.tv.hpt.ui

/**
 * One load of the HPT ad carousel, as the screens receive it: the ad tiles to show ([items], only
 * those whose images loaded; empty when no ads came).
 */
class AdDataEvent(@JvmField val items: List<CtaUiModel>) {
    /** The path of the ad carousel to load again when it has a refresh rate (AdDataModel sets it); null: no refresh. */
    var payload: String? = null
}
