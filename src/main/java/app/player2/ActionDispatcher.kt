package app.player2

/**
 * A player step posted to the player's main handler (kind 1, the only kind created: the stop a
 * player schedules in scheduleStop, which ends its playback).
 */
class ActionDispatcher(val player: BasePlayer, val kind: Int) : Runnable {
    override fun run() {
        player.stopPlayback2()
    }
}
