package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The playback seek bar: its track runs 0..max, and only the part from [startRange] to [endRange]
 * can be sought (a live program's time-shift window). A new range is staged in [startValue] and
 * [endValue] and takes effect on [applyRange]; until then the whole track is seekable.
 */
open class RangedSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    var startValue: Int = 0
    var endValue: Int = 0

    var startRange: Int = 0
        private set
    var endRange: Int = Int.MAX_VALUE
        private set

    /** Makes the staged values the seekable range and moves the thumb into it. */
    fun applyRange() {
        startRange = startValue
        endRange = endValue
        progress = Math.max(Math.min(progress, endRange), startRange)
    }
}
