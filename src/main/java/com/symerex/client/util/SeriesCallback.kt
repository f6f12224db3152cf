package com.symerex.client.util

/**
 * The build's option flags, as [DefaultOptions] holds them: network checks and alerts, managed
 * (operator) devices, offline mode, the chameleon (operator-chosen) build, OTT sign-up, BTE 1 lineups
 * and showing all guide entries; [isPlayStore] marks a Play Store build (ClientUtils.getBuildVariantName).
 */
data class SeriesCallback(
    val enabled: Boolean,
    val isManaged: Boolean,
    val offline: Boolean,
    val isChameleonBuild: Boolean,
    val ottSignupEnabled: Boolean,
    val supportsBte1: Boolean,
    val showAllEntries: Boolean,
    val noInternetSettingAlertEnabled: Boolean,
    val isPlayStore: Boolean = false
) {
    /** [enabled] under the name app.tv.focus.FocusChangeHandler reads (its recordings row focus step). */
    fun isEnabled(): Boolean = enabled
}
