/*
 * Handles clicks for two unrelated kinds of rows, with `mode` choosing which. Mode 0 is an EPG
 * filter row in FilterPanel, and any other mode is a caption option in AudioTrackDialog. The four
 * constructor values are typed Any and cast inside each branch, so the caller must pass them in
 * the order and types that branch expects, or the click throws a ClassCastException. For a filter
 * row, the row's adapter position indexes `items` to find the filter. That filter is applied to
 * EpgStateHolder, logged, and then the browse overlay moves to a fresh EpgChannelAdapter.
 */
package app.filter

import android.view.View
import app.media.CaptionState
import app.media.session3.MediaControls
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.live.TransitionOverlayLayout
import playback2.AudioTrackDialog

class ActionClickListener(
    val target: Any,
    val items: Any,
    val store: Any,
    val owner: Any,
    val mode: Int
) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        when (mode)
        {
            0 ->
            {
                val viewHolder = target as FilterPanel.FilterViewHolder
                val filterPanel = owner as FilterPanel
                // The position is read at click time rather than captured at bind time, so it
                // matches the row's current place in the list.
                val position = viewHolder.adapterPosition
                val filter = (items as List<LiveFilter>)[position]

                val displayName =  filter.display_name
                (store as EpgStateHolder).selectFilter(displayName)
                AppLogger.instance().eventLogger.logFilterSelected(filter)
                AppLogger.instance().logEvent(ContentFilterSetEvent())
                // The click only navigates when FilterPanel has a host dispatcher; without one,
                // the filter is still selected and logged.
                filterPanel.host?.let { dispatcher ->
                    val overlayPresenter: BrowseController = (dispatcher.payload as TransitionOverlayLayout).overlayPresenter!!
                    overlayPresenter.navigateTo(EpgChannelAdapter(), true)
                }
            }
            else ->
            {
                val adapter = target as AudioTrackDialog.CaptionAdapter
                val subtitle = items as String
                // `store` holds the label that means captions off, and each comparison below tests
                // the chosen label against it.
                val ccOff = store as String
                val option = owner as AudioTrackDialog.OptionViewHolder
                val ccManager = adapter.ccManager
                ccManager.javaClass

                // Clicking the entry that is already selected does nothing. Note that this branch
                // does not update `selectedCaption` itself.
                if (subtitle != CaptionState.selectedCaption)
                {
                    // The same flag goes to three places: the shared state, subscribers of
                    // `captionChanges`, and the media controller. Choosing the off label sends
                    // false to all three, and any other label sends true.
                    CaptionState.captionsEnabled = subtitle != ccOff
                    CaptionState.captionChanges.onNext(subtitle != ccOff)
                    MediaControls.setClosedCaption(adapter.controller.mediaController, subtitle != ccOff)
                    val callback = adapter.callback
                    // The callback runs before the row is marked selected; it is skipped when
                    // null.
                    callback?.run()
                    option.button.isSelected = true
                    option.checkMark.visibility = View.VISIBLE
                }
            }
        }
    }
}
