/*
 * Adapts ContentSelectionView for sharing. It opens the info overlay for the shared content,
 * wrapped in a RecordingAwareEpisodeSource and tagged with whether the request came from the
 * player.
 */
package playback2

import android.app.Activity
import android.content.Context
import app.overlay.InfoOverlayManager
import app.overlay.InfoOverlayRequest
import app.player2.ContentSelectionView
import app.series.RecordingAwareEpisodeSource
import com.symerex.client.connect.core.datasources.ContentData

class ShareHandler internal constructor(private val activity: Activity?, private val fromPlayer: Boolean) : ContentSelectionView() {

    public override fun getContext(): Context? {
        // Returns null when no activity was given.
        return activity?.applicationContext
    }

    public override fun shareContent(sharedContent: ContentData) {
        InfoOverlayManager.instance.show(InfoOverlayRequest(activity, RecordingAwareEpisodeSource(sharedContent), fromPlayer))
    }
}
