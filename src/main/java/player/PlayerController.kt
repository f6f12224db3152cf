package player

import androidx.media3.exoplayer.drm.DrmSessionManager
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Controls the app's player: app.browse.CallbackDispatcher2 kind 10 copies the item it plays into the
 * analytics content (AppLogger contentInfo and playerContentInfo).
 */
open class PlayerController {

    /** The item playing now; null while nothing plays. */
    var currentItem: ContentData? = null

    /**
     * The DRM session manager the player's media items are played with (app.dispatch.MultiTypeCallback
     * hands it out as the DrmSessionManagerProvider); media3's no-DRM manager until one is set.
     */
    var drmSessionManager: DrmSessionManager = DrmSessionManager.DRM_UNSUPPORTED
}
