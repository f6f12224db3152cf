package app.player2

import app.media.session3.PlaybackSession
import app.task.Action
import io.reactivex.rxjava3.functions.BooleanSupplier

/**
 * The prompt that holds the player back (the start-over question, a PIN challenge): while it
 * shows, the session's transport controls are not acted on, and once it is dismissed
 * (DialogDismissListener) its pending action runs.
 */
object BackHandler {
    /** A prompt is showing over the player; DialogDismissListener clears it. */
    @JvmField
    var showing = false

    /** Runs once when the prompt is dismissed. */
    @JvmField
    var dismissAction: Action? = null

    /**
     * Whether the screen holding [session] blocks interaction: a prompt is showing or the screen's
     * own check ([promptShowing]) says one is up. While blocked, [onDismiss] becomes the action
     * that runs when the prompt goes away (e.g. the playback restarts). A screen without a session
     * blocks nothing.
     */
    @JvmStatic
    fun handle(promptShowing: BooleanSupplier, onDismiss: Runnable, session: PlaybackSession?): Boolean {
        if (session == null) return false
        val blocked = showing || promptShowing.asBoolean
        if (blocked) {
            dismissAction = Action { onDismiss.run() }
        }
        return blocked
    }

    /**
     * The other side of [handle], as a screen that asks whether its playback may go on reads it:
     * true while nothing holds the player back (no prompt showing, [promptShowing] false, or no
     * session); while held back, [onDismiss] runs once the prompt goes away.
     */
    @JvmStatic
    fun authorize(promptShowing: BooleanSupplier, onDismiss: Runnable, session: PlaybackSession?): Boolean =
        !handle(promptShowing, onDismiss, session)
}
