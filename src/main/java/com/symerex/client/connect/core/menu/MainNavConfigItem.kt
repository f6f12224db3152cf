/*
 * Mutable view data for one main navigation entry, combining a display element and visibility with
 * the text keys and deeplink used for that entry.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-arg constructor exists and absent JSON keys remain empty
 * strings.
 */
data class MainNavConfigItem(
    @SerializedName("display_text_key")
    val displayTextKey: String = "",
    @SerializedName("accessibility_text_key")
    val accessibilityTextKey: String = "",
    @SerializedName("automation_menu_id")
    val automationId: String = "",
    val deeplink: String = "",
    @SerializedName("non_pcd_deeplink")
    val nonPCDDeeplink: String = ""
)
