package postroll

import com.symerex.client.connect.tv.BrowseController

/**
 * The postroll state that the TV main screen shares with its background player: the screen stack
 * to push the postroll screen on, the episodes to offer when the media ends, and whether it ended
 * (then a back press over the hidden player shows the postroll screen).
 */
class PostrollController {

    var navigator: BrowseController? = null

    var model: PostrollModel? = null

    /** Set when the media ended with a postroll model. */
    var finished: Boolean = false
}
