package com.symerex.client.connect.core.menu

import android.view.View
import com.google.gson.annotations.SerializedName

/**
 * Each new instance calls View.generateViewId() for a fresh view id unless one is passed, while
 * copy() keeps the existing id.
 */
data class MainNavDisplayItem(
    var id: String = "",
    var viewId: Int = View.generateViewId(),
    @SerializedName("display_element")
    var displayElement: String = "",
    var visibility: String = "visible",
    var displayTextKey: String = "",
    var accessibilityTextKey: String = "",
    var automationId: String = "",
    var deeplink: String = ""
)
