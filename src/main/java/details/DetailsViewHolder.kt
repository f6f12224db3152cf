package details

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a TV details card that the card binder (app.aggregator.TaskDispatcher kind 29)
 * fills: title, metadata line, logo (with a title fallback), badge, genre and progress. Views a
 * card lacks are null.
 */
interface DetailsViewHolder {
    fun titleView(): TextView

    fun metadataView(): TextView

    fun logoView(): ImageView

    fun fallbackTitleView(): TextView?

    fun fallbackContainer(): View?

    fun badgeView(): ImageView

    /** The size the badge image is requested in. */
    fun badgeSize(): ImageSize

    fun genreView(): TextView

    fun progressView(): ProgressBar?
}
