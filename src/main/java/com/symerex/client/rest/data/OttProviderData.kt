/*
 * Holds one streaming provider entry parsed by Gson; SerializedName maps the snake_case JSON keys,
 * and every property has a default for absent keys.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class OttProviderData(
    var id: String = "",
    @SerializedName("external_provider_id")
    var externalProviderId: String = "",
    var name: String = "",
    var type: String = "",
    var lineup: List<String> = listOf(),
    @SerializedName("display_order")
    var displayOrder: Int = 0,
    @SerializedName("is_user_selectable")
    var isUserSelectable: Boolean = false,
    var images: List<ImageData> = listOf()
)
