package app.cards

import android.view.View
import android.widget.ProgressBar
import android.widget.ImageView
import android.widget.TextView
import app.images.ImageSize
import details.DetailsViewHolder

/**
 * The views of a TV series details row: poster, title, tagline, texts and badges, with the sizes
 * its images are loaded at.
 */
interface SeriesRowViewHolderApi : DetailsViewHolder {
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

    // The row as a details card (app.aggregator.TaskDispatcher kind 29 binds it).
    override fun titleView(): TextView = title

    override fun metadataView(): TextView = detailText

    /** The content logo (the icon the row's iconSize is measured for). */
    override fun logoView(): ImageView = shareImage

    /** Null: a series row has no title fallback of its own. */
    override fun fallbackTitleView(): TextView? = null

    override fun fallbackContainer(): View? = null

    override fun badgeView(): ImageView = badgeImage

    /** The badge's laid-out size. */
    override fun badgeSize(): ImageSize = ImageSize(badgeImage.width, badgeImage.height)

    override fun genreView(): TextView = genreText

    /** Null: a series row shows no watch progress. */
    override fun progressView(): ProgressBar? = null
}
