package app.binders

import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import com.symerex.client.mediaengine.VideoView
import views.PlayerViewHolder

/**
 * A player session's view holder on a FrameLayout: the session puts its one VideoView into
 * [container].
 */
class FrameViewHolder(val container: FrameLayout?) : PlayerViewHolder {
    override val containerView: View?
        get() = container

    /** The surface of the VideoView that the session put into [container] (tagged "VideoView"), null before it has one. */
    val holder: SurfaceHolder?
        get() = container?.findViewWithTag<VideoView>("VideoView")?.surfaceView?.holder
}
