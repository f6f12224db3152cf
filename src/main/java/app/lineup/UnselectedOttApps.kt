/*
 * Gson model of the "unselected_ott_providers" id list, empty by default.
 */
package app.lineup

import com.google.gson.annotations.SerializedName

data class UnselectedOttApps(
    @SerializedName("unselected_ott_providers")
    var unselectedExternalProviderIds: List<String> = ArrayList()
)
