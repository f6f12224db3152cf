/*
 * Gson model tying a menu id to its display element.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.annotations.SerializedName

/**
 * alwaysInclude is a string, defaulting to "true", not a Boolean.
 */
data class MainNavListItem(
    val id: String = "",
    @SerializedName("display_element")
    val displayElement: String = "",
    @SerializedName("always_include")
    val alwaysInclude: String = "true"
)
