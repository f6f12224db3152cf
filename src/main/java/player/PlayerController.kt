package player

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Controls the app's player: app.browse.CallbackDispatcher2 kind 10 copies the item it plays into the
 * analytics content (AppLogger contentInfo and playerContentInfo).
 */
open class PlayerController {

    /** The item playing now; null while nothing plays. */
    var currentItem: ContentData? = null
}
