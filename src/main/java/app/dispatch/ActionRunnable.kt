package app.dispatch

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.connect.tv.TvControllerFragment
import navigation.ContentNavigator

/**
 * A TV action posted to the main thread; [kind] selects it. Kind 1 tunes [target] (the TV main
 * screen, or nothing when none is up) to [argument] (a guide channel, or nothing), as the EAN
 * alert's "tune now" does; [fromUser] tells the player whether the user asked for it.
 */
class ActionRunnable(
    private val kind: Int,
    private val target: Any?,
    private val argument: Any?,
    private val fromUser: Boolean,
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val screen = target as TvControllerFragment? ?: return
                val channel = argument as Channel? ?: return
                ContentNavigator.navigate(ContentDataMapper.fromChannel(channel), screen.navigator, screen, fromUser)
            }
        }
    }
}
