package app.binding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.images.ImageSize

/**
 * The views of a TV episode info row: image, texts, status icon, selection and progress, the
 * action buttons' container, with the size its image is loaded at.
 */
interface InfoViews {
    val posterImage: ImageView
    val titleView: TextView
    val subtitleView: TextView?
    val descriptionView: TextView
    val durationView: TextView?
    val statusIcon: ImageView
    val infoTextView: TextView
    val selectionView: View
    val progressBar: ProgressBar
    val actionContainer: ViewGroup
    val container: ViewGroup
    /** Null where the row has no secondary line. */
    val secondaryView: TextView?
    /** Null where the row has no extra line. */
    val extraView: TextView?
    val imageSize: ImageSize
}
