package com.symerex.client.rest.data.liteEpg

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists and fields missing from the
 * JSON keep these values instead of becoming null.
 */
data class LiteProgramData(
    var id: String = "",
    @JvmField
    var name: String = "",

    @JvmField
    @SerializedName("start_time")
    var startTime: Long = 0L,

    @JvmField
    @SerializedName("end_time")
    var endTime: Long = 0L,

    var category: List<String> = listOf(),

    @SerializedName("child_protection_rating")
    var childProtectionRating: String = "",

    @JvmField
    @SerializedName("genre_list")
    var genreList: List<String> = listOf(),

    @JvmField
    @SerializedName("channel_id")
    var channelId: String = "",

    @SerializedName("is_repeat")
    var isRepeat: Boolean = false,

    @SerializedName("series_id")
    var seriesId: String = "",

    @JvmField
    @SerializedName("series_name")
    var seriesName: String = "",

    var subcategory: String = ""
)
{
    /** The name as the Java token mappers read it (the field is @JvmField for the other Java readers). */
    fun getName(): String = name

    fun getSeriesName(): String = seriesName

    fun getStartTime(): Long = startTime

    fun getEndTime(): Long = endTime

    /** The channel id as ContentData reads it (the field is @JvmField for EpgFragment's read). */
    fun getChannelId(): String = channelId
}
