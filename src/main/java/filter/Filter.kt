/*
 * One rating or genre choice; Gson maps its snake_case JSON fields.
 */
package filter

import com.google.gson.annotations.SerializedName

data class Filter(
    @field:SerializedName("dictionary_key")
    val dictionaryKey: String,

    @field:SerializedName("search_value")
    val searchValue: String,
)
