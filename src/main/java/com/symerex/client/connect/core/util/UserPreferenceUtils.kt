package com.symerex.client.connect.core.util

import android.content.SharedPreferences
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.ImageData

/**
 * The user's content preferences that searches and recommendations send along: blocked genres,
 * child-protection ratings, the subscribed offer ids, the parental rating and the user's location.
 * Each is read from the app preferences at the time of the call; an unset one is empty or null.
 */
object UserPreferenceUtils {
    const val KEY_EXCLUDED_GENRES = "excluded_genres"
    const val KEY_CHILD_PROTECTION_RATINGS = "child_protection_ratings"
    const val KEY_OFFER_IDS = "offer_ids"
    const val KEY_PARENTAL_RATING = "parental_rating"
    const val KEY_USER_LOCATION = "user_location"

    private val prefs: SharedPreferences
        get() = AppPreferences.getInstance().prefs

    /** The blocked genres as one comma-separated value, "" when none. */
    @JvmStatic
    val excludedGenres: String
        get() = prefs.getString(KEY_EXCLUDED_GENRES, null) ?: ""

    /** The child-protection ratings in sorted order, so requests built from them stay the same. */
    @JvmStatic
    val childProtectionRatings: List<String>
        get() = prefs.getStringSet(KEY_CHILD_PROTECTION_RATINGS, null).orEmpty().sorted()

    @JvmStatic
    val offerIds: List<String>
        get() = prefs.getStringSet(KEY_OFFER_IDS, null).orEmpty().sorted()

    @JvmStatic
    val parentalRating: String?
        get() = prefs.getString(KEY_PARENTAL_RATING, null)

    @JvmStatic
    val userLocation: String?
        get() = prefs.getString(KEY_USER_LOCATION, null)

    /** The artwork shown for an item on the player's end screen: its wallpaper, else its poster. */
    @JvmStatic
    fun getArtwork(content: ContentData): ImageData? =
        ContentImages.findImageData(content, "wallpaper") ?: ContentImages.findImageData(content, "poster")

    /** [getArtwork] under the name the post-roll binder reads it by. */
    @JvmStatic
    fun getImageData(content: ContentData): ImageData? = getArtwork(content)

    /**
     * The preferences as the query params that a search or recommendation request sends along:
     * exclude_genre, child_protection_rating and offer_id (comma-separated) and parental_rating.
     * Unset ones are left out, so a user without preferences adds nothing.
     */
    @JvmStatic
    fun getPreferences(): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        if (excludedGenres.isNotEmpty()) params["exclude_genre"] = excludedGenres
        if (childProtectionRatings.isNotEmpty()) params["child_protection_rating"] = childProtectionRatings.joinToString(",")
        if (offerIds.isNotEmpty()) params["offer_id"] = offerIds.joinToString(",")
        parentalRating?.takeIf { it.isNotEmpty() }?.let { params["parental_rating"] = it }
        return params
    }

    /** Adds the preference params ([getPreferences]) to a request, replacing values it already holds for them. */
    @JvmStatic
    fun applyPreferences(request: com.symerex.client.connect.core.recording.SeriesQueryParams) {
        for ((key, value) in getPreferences()) {
            request.put(key, value, false)
        }
    }

    /** [applyPreferences] under the name the recent-episodes query uses. */
    @JvmStatic
    fun applyUserPreferences(request: com.symerex.client.connect.core.recording.SeriesQueryParams) = applyPreferences(request)

    /** The preference params ([getPreferences]) as the filter an episode search applies (SearchRequest.applyFilter). */
    @JvmStatic
    fun getPreferenceFilter(): Map<String, String> = getPreferences()

    /** The artwork of a replay card ([getArtwork]: wallpaper, else poster). */
    @JvmStatic
    fun getImage(content: ContentData): ImageData? = getArtwork(content)
}
