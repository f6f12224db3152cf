/*
 * Loads the guide's shared drawing resources once from the app resources: the live indicator
 * drawable and its size, plus the title and subtitle text colours.
 */
package com.symerex.client.connect.core.epg

import android.content.res.ColorStateList
import android.graphics.drawable.PaintDrawable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R

/**
 * The init block runs on first access to this object, so the app context must already be
 * available.
 */
object EpgStyles {
  val indicatorDrawable: PaintDrawable
  val indicatorSize: Int
  val primaryTextColors: ColorStateList
  val secondaryTextColors: ColorStateList

  init {
    with(AppManager.getAppContext().resources) {
      val epgColors =
        arrayOf(
          getString(R.string.epg_item_bg_noprogram),
          getString(R.string.epg_item_bg_live),
          getString(R.string.epg_item_bg_online_channel),
          getString(R.string.epg_item_bg_current),
          getString(R.string.epg_item_bg_online_channel_title_one)
        )

      //Preload the paint for the indicator drawable
      indicatorDrawable =
        PaintDrawable(getColor(R.color.epg_program_live_indicator_color))
      // The indicator's bounds are fixed at 13 by 13 pixels.
      indicatorDrawable.setBounds(0, 0, 13, 13)
      indicatorSize = getDimensionPixelSize(R.dimen.def_list_item_height)

      primaryTextColors = getColorStateList(R.color.epg_item_title_color)
      secondaryTextColors = getColorStateList(R.color.epg_item_subtitle_color)
    }
  }
}
