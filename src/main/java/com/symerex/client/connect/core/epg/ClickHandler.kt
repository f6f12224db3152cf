/*
 * One click listener serves several kinds of card. The type picks the branch and fixes what
 * source, data and extra must hold, each cast without a check. Toggling a favourite writes to the
 * ObjectBox FavoriteData box for the active profile, logs a FavoriteChannelEvent and swaps the
 * row's favourite icon. The other branches forward the click to a presenter's listener, and any
 * type other than the three constants is taken as a recording click.
 */
package com.symerex.client.connect.core.epg

import android.view.View
import androidx.leanback.widget.Action
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger as EventLogger
import com.symerex.client.connect.core.log.event.favorite.FavoriteChannelEvent
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.recording.RecordingItemView
import com.symerex.client.connect.tv.live.LiveTvFragment
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.FavoriteData_
import com.symerex.client.rest.data.MediaData
import details.ChannelDetailsModel
import io.objectbox.Box
import models.EpisodeItemModel
import presenters.ChannelCardPresenter
import app.recording.series.ContentCardPresenter
import app.query.QueryConditions
import recordings.RecordingsAdapter

class ClickHandler(
    val source: Any?,
    val data: Any?,
    val extra: Any?,
    val type: Int,
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (type) {
            TYPE_FLIP_FAVORITE -> {
                val presenter = source as ChannelListAdapter
                val listener = presenter.favoritesManager
                val cellChannelId = data as String
                // Read once before any change; the icon at the end is set from this value, so it
                // shows the new state.
                val isFavorite = listener.isFavoriteChannel(cellChannelId)
                val profileManager = listener.profileManager
                val favoriteDataBox = listener.repository.target as Box<FavoriteData>
                // Remove the channel if it is currently a favorite, otherwise add it
                if (isFavorite) {
                    val activeProfileId: String = profileManager.activeProfileId
                    EventLogger.getInstance().debug("FavoritesDB", "Remove Favorite Data: Channel Id: $cellChannelId Profile Id: $activeProfileId")

                    // Removes every stored row matching both the channel and the active profile,
                    // duplicates included; use closes the query afterwards.
                    val query = favoriteDataBox.query()
                    QueryConditions.equal(query, FavoriteData_.channelId, cellChannelId)
                    QueryConditions.equal(query, FavoriteData_.profileId, activeProfileId)
                    val applyFilterCriteria = query.build()
                    applyFilterCriteria.use { it.remove() }
                    FavoriteChannelEvent(cellChannelId, false).let {
                        EventLogger.getInstance().logEvent(it)
                    }
                    // When the favourites filter is on and the last favourite is gone, the filter
                    // is switched off and a toast is shown, so the guide is not left empty. The
                    // parent fragment must be a LiveTvFragment for the cast.
                    val favoritesCallback = presenter.contentView.epgController.parentFragment
                    if (favoritesCallback != null &&
                        EpgStateHolder.getInstance().isFilterEnabled() &&
                        !(favoritesCallback as LiveTvFragment).favoritesFilter.hasFavorites()
                    ) {
                        EpgStateHolder.getInstance().setFilterEnabled(false)
                        ToastHelper.show(
                            AppManager.getContext(),
                            AppManager.dependencies.getLocalizedStrings().getString(R.string.channel_switch),
                        )
                    }
                } else {
                    // Checked again so the row is not stored twice; the stored time is in
                    // milliseconds.
                    if (!listener.isFavoriteChannel(cellChannelId)) {
                        val item =
                            FavoriteData(
                                cellChannelId,
                                profileManager.activeProfileId,
                                System.currentTimeMillis(),
                            )
                        EventLogger.getInstance().debug("FavoritesDB", "Add Favorite Data: $item")
                        favoriteDataBox.put(item)
                    }
                    // The add event is logged even when no new row was stored.
                    FavoriteChannelEvent(cellChannelId, true).let {
                        EventLogger.getInstance().logEvent(it)
                    }
                }
                val vh = extra as ChannelListAdapter.ChannelViewHolder
                if (!isFavorite) {
                    vh.favoriteIcon.setImageResource(R.drawable.ic_epg_favorite_on)
                } else {
                    vh.favoriteIcon.setImageResource(R.drawable.ic_epg_favorite_off)
                }
            }

            TYPE_LOAD_ANOTHER_EPISODE -> {
                val presenter = data as ContentCardPresenter
                val model = extra as EpisodeItemModel
                // Without a source MediaData the click does nothing.
                val posterProgram = source as MediaData?
                if (posterProgram != null) {
                    val item = model.toContentData()
                    presenter.itemClickListener.onItemClicked(presenter.host, posterProgram, item)
                }
            }

            TYPE_LOAD_ANOTHER_CHANNEL -> {
                val presenter = source as ChannelCardPresenter
                val cellData = data as ChannelDetailsModel
                val vh = extra as ChannelCardPresenter.ViewHolder
                // Action id 2 goes to the presenter's action listener with the channel's content
                // data, which must not be null. Both views are then deselected.
                val action = Action(2L)
                val item = cellData.getContentData()!!
                presenter.actionClickListener.onActionClicked(action, item, cellData.extras)
                vh.primaryView.isSelected = false
                vh.secondaryView.isSelected = false
            }

            else -> {
                // recordingActions may be null, in which case the click does nothing.
                val presenter = source as RecordingsAdapter
                presenter.recordingActions?.onRecordClicked(data as ContentData?, extra as RecordingItemView)
            }
        }
    }

    companion object {
        const val TYPE_FLIP_FAVORITE: Int = 0

        const val TYPE_LOAD_ANOTHER_EPISODE: Int = 1

        const val TYPE_LOAD_ANOTHER_CHANNEL: Int = 2
    }
}
