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

    /** The card's brand icon ([shareImage]), hidden with the badge while the card's preview plays. */
    val iconView: ImageView
        get() = shareImage

    /** The card's wallpaper image (the info card binder, app.di.ActionDispatcher kind 22, loads it). */
    fun getWallpaperView(): ImageView

    fun getTitleView(): TextView = title

    /** The metadata line (year, rating, duration). */
    fun getMetadataView(): TextView = detailText

    fun getGenreView(): TextView = genreText

    /** Null: a card has no overlay over its wallpaper. */
    fun getWallpaperOverlay(): View? = null

    /** Null: a card has no fallback image or title of its own (a missing wallpaper leaves it empty). */
    fun getFallbackImageView(): ImageView? = null

    fun getFallbackTitleView(): TextView? = null

    /** Null: a card shows no network logo (its icons are the badge and share images). */
    fun getNetworkLogoView(): ImageView? = null

    /** The drawable shown until the network logo loads; 0 for none. */
    fun getNetworkLogoPlaceholder(): Int = 0
}
