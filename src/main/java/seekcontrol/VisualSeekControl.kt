package seekcontrol

import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import app.thumbnails.BubbleOverlayView
import com.symerex.visualseek.MobiVisualSeek
import com.symerex.visualseek.MobiVisualSeekProvider

/**
 * Seek previews (visual seek thumbnails) for a playback screen, its [host]: the host builds the
 * overlay for a session; [stop] closes the thumbnail sources of every visual seek the provider
 * holds, so nothing keeps loading while the screen is stopped.
 */
class VisualSeekControl(
    val provider: MobiVisualSeekProvider,
    val handler: Handler,
    val host: Host
) {
    interface Host {
        fun createVisualSeekOverlay(sessionToken: MediaSessionCompat.Token, hasPlayedContent: Boolean): BubbleOverlayView?
    }

    fun stop() {
        for (seek in ArrayList(provider.seeksByToken.values)) {
            (seek as? MobiVisualSeek)?.closeDataSources()
        }
    }
}
