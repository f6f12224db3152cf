package app.cards

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a TV details info card (a movie's row): poster, texts, badges and the panels the
 * card is laid out in, with the sizes its images are loaded at.
 */
interface CardViewHolder {
    val iconSize: ImageSize
    /** Null where the card has no secondary line. */
    val secondaryText: TextView?
    val container: ViewGroup
    val poster: ImageView
    val title: TextView
    val subtitle: TextView
    val detailText: TextView
    val contentContainer: View
    val durationText: TextView
    val genreText: TextView
    val posterSize: ImageSize
    val badgeImage: ImageView
    val shareImage: ImageView
    val progressBar: ProgressBar
    val leftPanel: ViewGroup
}
