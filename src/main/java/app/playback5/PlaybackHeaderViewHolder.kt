/*
 * Looks up the playback header's views once from the inflated layout for the presenter to bind.
 * The favorite icon and provider logo are nullable because findViewById returns null when the
 * layout lacks them. The presenter checks the icon before using it.
 */
package app.playback5

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

class PlaybackHeaderViewHolder(view: View) {


    val container : View = view.findViewById(R.id.title_container)
    val channelNameTextView: TextView = view.findViewById(R.id.channel_title)
    val titleTextView: TextView = view.findViewById(R.id.video_title)
    val subtitleTextView: TextView = view.findViewById(R.id.video_subtitle)
    val timeTextView: TextView = view.findViewById(R.id.video_time)
    val qualityTagTextView: TextView = view.findViewById(R.id.quality_tag)
    val ratingTextView: TextView = view.findViewById(R.id.rating_tag)
    val logoView: SimpleDraweeView = view.findViewById(R.id.title_logo)
    val favoriteIconView: ImageView? = view.findViewById(R.id.favorite_icon)
    val providerLogoView: ImageView? = view.findViewById(R.id.provider_logo)
}
