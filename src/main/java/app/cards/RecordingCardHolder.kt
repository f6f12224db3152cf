package app.cards

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a recording's card on the movie details screen (app.moviedetails2.RecordingItemPresenter's
 * holder, its only implementer), filled by app.di.ActionDispatcher.bindInfoCard. A view the card
 * lacks is null.
 */
interface RecordingCardHolder {
    fun getOverlayView(): ViewGroup?

    fun getStatusView(): TextView

    fun getActionIconView(): TextView?

    fun getPosterImageView(): ImageView?

    fun getContainerView(): View?

    fun getTitleView(): TextView?

    fun getDateView(): TextView?

    fun getSummaryView(): TextView?

    fun getProgressView(): ProgressBar?

    fun getLogoView(): ImageView?

    fun getBadgeView(): TextView?

    fun getThumbnailView(): ImageView?

    /** The size the card's poster image is requested in. */
    fun getImageSize(): ImageSize?

    /** The size of the thumbnail image; null when the card has no thumbnail. */
    fun getPosterSize(): ImageSize?

    /** Null: the recording card layout has no genre line of its own. */
    fun getGenreView(): TextView? = null
}
