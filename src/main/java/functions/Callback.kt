package functions

/**
 * An action that runs when the user confirms an alert: alert.ActionDispatcher kind 5 hands it to
 * RecordingActionBase.createDeleteListener, which runs it on the positive button of the
 * permanent-delete confirmation (their only users).
 */
fun interface Callback {
    fun invoke()
}
