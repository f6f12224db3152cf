package alert

/**
 * Class for maintaining global state of alert activities.
 *
 * @see AlertDialogManager
 */
object AlertState {
    @JvmField
    var currentDialog: MobiAlertDialog? = null

    /**
     * While true, showAlert queues or drops new alerts instead of stacking dialogs.
     */
    @JvmField
    var dialogShowing = false

    /**
     * Set when an alert is being shown and cleared when the alert is dismissed.
     */
    var ready: Boolean = true
    var lifecycleListener: LifecycleListener? = null
    var networkListener: NetworkListener? = null
}
