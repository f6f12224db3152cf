package app.browse

import android.util.TimingLogger
import io.reactivex.rxjava3.functions.Action

/**
 * Marks in a playback start's timing log that the player was started (kind 2, the only kind
 * created).
 */
class TimingCallback(val logger: TimingLogger?, val kind: Int) : Action {
    override fun run() {
        logger?.addSplit("player started")
    }
}
