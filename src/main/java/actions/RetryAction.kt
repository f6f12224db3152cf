package actions

import app.player2.BasePlayer
import app.player2.PositionNotifyTask
import retry.RetryHandler

/**
 * The player's periodic task: each run tells the player's listeners where playback is (in
 * seconds) and how long the media is. [intervalSeconds] apart.
 */
class RetryAction(val player: BasePlayer, val intervalSeconds: Int) {

    fun run(handler: RetryHandler) {
        if (player.isPlaying) {
            PositionNotifyTask(player, player.mediaTime2, handler.duration).run()
        }
    }
}
