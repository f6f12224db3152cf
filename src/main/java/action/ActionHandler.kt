package action

/**
 * Holds the callback of the sign-in step that waits for the user (the terms of service step of
 * the TV sign-in sequence): the step goes on when the user acts and the callback runs.
 */
object ActionHandler {

    /** Told when the user did what the waiting step asked (e.g. accepted the terms). */
    interface ActionCallback {
        fun onAction()
    }

    /** The callback of the step now waiting; null while none waits. */
    @JvmField
    var pendingCallback: ActionCallback? = null
}
