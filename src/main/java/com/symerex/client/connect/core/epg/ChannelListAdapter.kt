/*
 * Builds each guide row once per view holder and fills it on every bind. onCreateViewHolder lays
 * out header, program list and star in one horizontal LinearLayout and wraps them in a
 * ChannelViewHolder. onBindViewHolder lets the base class attach the channel's program adapter,
 * then sets the header text, scrolls the row to the guide's current time and wires the star.
 * Whether favourites are offered is checked both when a row is created and each time one is bound.
 */
package com.symerex.client.connect.core.epg

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.util.ClientUtils
import layout.ProgramRowLayoutManager

/**
 * Builds the guide's row views: the channel header (number and name) at the icon width, then the
 * channel's horizontal program list. Where favourites are offered (Fire TV, config favorites_mode_supported) the row
 * ends with the channel's favourite star, which flips the channel in the profile's favourites ([ClickHandler]).
 */
abstract class ChannelListAdapter(contentView: EpgContentView) : EpgChannelAdapter(contentView) {

    /** The profile's favourite channels, which the rows' stars show and flip. */
    val favoritesManager: FavoritesManager
        get() = AppManager.dependencies.getFavoritesManager()

    /**
     * Every row gets the content view's row height; viewType is not used, so all rows share one
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelRowViewHolder {
        val context = parent.context
        val rowLayout = LinearLayout(context)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        rowLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentView.rowHeight)
        val favoriteIcon = ImageView(context)
        favoriteIcon.id = com.symerex.client.connect.core.R.id.epg_favorite
        favoriteIcon.isFocusable = true
        // A GONE star takes no width, so the weighted program list absorbs its space.
        favoriteIcon.visibility = if (ClientUtils.isFavoritesModeAvailable()) android.view.View.VISIBLE else android.view.View.GONE
        val header = TextView(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.isFocusable = contentView.headerFocusable
        val iconWidth = context.resources.getDimensionPixelSize(com.symerex.client.connect.core.R.dimen.epg_item_icon_width)
        // The header keeps a fixed icon width and the program list (weight 1f) fills what is left:
        // a 1920 px row with a 240 px header and a 60 px star leaves 1620 px for programs.
        rowLayout.addView(header, LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT))
        val programs = RowRecyclerView(context, null)
        // Sharing the guide's time range makes this list map time to pixels as ChannelRow sizes
        // its cells.
        programs.layoutConfig = contentView.epgTimeRange
        programs.layoutManager = ProgramRowLayoutManager(context)
        rowLayout.addView(programs, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        rowLayout.addView(favoriteIcon, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return ChannelViewHolder(rowLayout, programs, header, contentView, favoriteIcon)
    }

    override fun onBindViewHolder(holder: ChannelRowViewHolder, position: Int) {
        // The base class sets holder.row, which is lateinit and read on the next line.
        super.onBindViewHolder(holder, position)
        val info = holder.row
        (holder.headerView as TextView).text = "${info.channelNumber}  ${info.title}"
        // A recycled row is brought back to the guide's current time so it lines up with the other
        // rows.
        holder.rowView.scrollToTime(contentView.epgTimeRange.currentTime)
        if (ClientUtils.isFavoritesModeAvailable()) {
            // This adapter creates only ChannelViewHolder, so the cast holds.
            val star = (holder as ChannelViewHolder).favoriteIcon
            star.setImageResource(if (favoritesManager.isFavoriteChannel(info.channelId)) com.symerex.client.connect.core.R.drawable.ic_epg_favorite_on else com.symerex.client.connect.core.R.drawable.ic_epg_favorite_off)
            // Replacing the listener on each bind ties a recycled star to the channel bound now.
            star.setOnClickListener(ClickHandler(this, info.channelId, holder, ClickHandler.TYPE_FLIP_FAVORITE))
        }
    }

    class ChannelViewHolder(
        itemView: ViewGroup,
        rowView: RowRecyclerView,
        headerView: TextView,
        host: EpgContentView,
        /** The channel's favourite star (shown where favourites are offered). */
        val favoriteIcon: ImageView,
    ) : ChannelRowViewHolder(itemView, rowView, headerView, host) {
        val programsRow: RowRecyclerView
            get() = rowView
    }
}
