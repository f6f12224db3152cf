package app.binders

import android.widget.TextView
import android.view.View
import com.symerex.client.connect.core.recording.RecordingViewHolder

/**
 * The views of a recording's DVR banner card that [CardBinder.bindContent] fills beyond the
 * recording card's own: how long a replay stays available, the video quality tag, the parental
 * rating, and the card's content view that carries the accessibility text. bindContent is its
 * only user.
 */
interface BannerViewHolder : RecordingViewHolder {
    fun expiresView(): TextView

    fun qualityTagView(): TextView

    fun ratingView(): TextView

    fun contentView(): View
}
