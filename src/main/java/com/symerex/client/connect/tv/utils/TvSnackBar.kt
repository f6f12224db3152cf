package com.symerex.client.connect.tv.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.symerex.client.connect.tv.R

/**
 * The TV main screen's status bar at the bottom of the activity: it offers the start-over button
 * (R.id.status_snackbar_start_over_button) while a start-over is pending. Hidden until the
 * playback shows it; the next key release or a timer hides it again.
 */
class TvSnackBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.tv_snack_bar, this)
    }
}
