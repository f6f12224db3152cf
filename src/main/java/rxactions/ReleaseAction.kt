package rxactions

import app.player2.BasePlayer
import com.symerex.client.connect.core.log.AppLogger
import io.reactivex.rxjava3.functions.Action

/**
 * The last step of releasing a player (BasePlayer.releaseSession), once its stream session has
 * ended: the player's listeners are told that it stopped. [step] names the step in the log.
 */
class ReleaseAction(val player: BasePlayer, val step: Int) : Action {
    override fun run() {
        AppLogger.getInstance().debug("BasePlayer", "player {} released (step {})", player, step)
        for (listener in player.listeners) {
            listener.onStopped2()
        }
    }
}
