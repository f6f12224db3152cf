package com.symerex.client.mediaengine

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.media3.ui.AspectRatioFrameLayout

/**
 * The view a player draws its video in: a [surfaceView] inside a Media3 AspectRatioFrameLayout
 * centred in this layout. Overlays (blackout slates) are added over it as children.
 */
class VideoView(context: Context) : RelativeLayout(context) {

    val surfaceView: SurfaceView = SurfaceView(context)

    private val frame = AspectRatioFrameLayout(context)

    fun setViewMode(viewMode: ViewMode) {
        frame.resizeMode = if (viewMode == ViewMode.FILL) {
            AspectRatioFrameLayout.RESIZE_MODE_FILL
        } else {
            AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    /** Puts the surface into the layout once, before the player renders into it. */
    fun prepare() {
        if (frame.parent == null) {
            frame.addView(
                surfaceView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.addRule(CENTER_IN_PARENT)
            addView(frame, params)
        }
    }

    /** Takes the surface out of the layout again, once the player no longer renders into it. */
    fun release() {
        frame.removeAllViews()
        removeView(frame)
    }
}
