/*
 * Describes a filter entity read from JSON: each property is bound to a snake_case key through
 * SerializedName and defaults to an empty string.
 */
package com.symerex.client.connect.core.pcd

import com.google.gson.annotations.SerializedName

/**
 * The JSON key ux_template fills the property named template, so the Kotlin name and the key
 * differ here.
 */
data class PCDFilterEntityConfig(
    @SerializedName("entity_name")
    val entityName: String = "",

    @SerializedName("entity_filter_id")
    val entityFilterId: String = "",

    @SerializedName("ux_template")
    val template: String = "",

    @SerializedName("pcd_search_param")
    val pcdSearchParam: String = ""
) {

    override fun toString(): String {
        return "PCDFilterEntityConfig(entityName=$entityName, entityFilterId=$entityFilterId, template=$template, pcdSearchParam=$pcdSearchParam)"
    }
}
