/*
 * Holds one carousel as Gson decodes it, with its Content items under the JSON key content and
 * snake_case cache_max_age mapped explicitly.
 */
package com.symerex.client.rest.data

import com.google.gson.annotations.SerializedName

data class Carousel(
    var name: String = "",
    var totalCount: String = "",
    var path: String = "",
    var metadata: HashMap<String, String> = HashMap(),
    @SerializedName("cache_max_age") var cacheMaxAge: Int? = null,
    @SerializedName("content") var contentList: List<Content> = emptyList(),
    var queryId: String = ""
)
