package app.cards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a TV series details row: poster, title, tagline, texts and badges, with the sizes
 * its images are loaded at.
 */
interface SeriesRowViewHolderApi {
    val iconSize: ImageSize
    val durationText: TextView
    /** Null where the row has no secondary line. */
    val secondaryText: TextView?
    val detailText: TextView
    val posterSize: ImageSize
    val title: TextView
    val contentContainer: View
    val poster: ImageView
    val shareImage: ImageView
    val tagline: TextView
    val genreText: TextView
    val badgeImage: ImageView
}
