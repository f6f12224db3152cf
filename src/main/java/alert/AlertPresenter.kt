package alert

import app.browse.CallbackDispatcher
import com.symerex.client.connect.core.login.ProfileManagerFunction
import kotlin.jvm.internal.Ref

/**
 * shown is checked before anything is built. While it is true, show only stores a new
 * dismissCallback.
 */
class AlertPresenter {

    var shown = false
    var dismissCallback: Runnable? = null

    inner class NonDismissableAlert : AlertDialogBase {
        // Always throws; only the builder constructor is usable
        constructor() : super() {
            throw NullPointerException()
        }

        constructor(builder: AlertBuilder) : super(builder)

        override fun isDeferrable(): Boolean
            = false
    }

    fun show(profileFunction: ProfileManagerFunction, callback: Runnable?) {
        // A null callback keeps the previously stored dismissCallback.
        if (callback != null) {
            this.dismissCallback = callback
        }
        // Lets the button listener reach the alert created below
        val alertRef = Ref.ObjectRef<AlertDialogBase>()
        if (!this.shown) {
            // Any current alert is dismissed and cleared first, so this one replaces it.
            AlertDialogBase.manager.dismissAlert()
            AlertDialogBase.clearCurrent()
            val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
            builder.titleId = 2132017628
            builder.messageId = 2132017627
            builder.positiveButtonTextId = 2132017564
            builder.negativeButtonTextId = 2132019016
            builder.neutralButtonTextId = 2132018207
            // -3 is DialogInterface.BUTTON_NEUTRAL, so the neutral button gets initial focus (on TV).
            builder.buttonTextOverride = -3
            builder.buttonListener = ActionDispatcher(alertRef, this, profileFunction, 0)
            builder.resultListener = CallbackDispatcher(target = this, kind = 5)
            builder.dismissListener = DismissHandler(this, 0)
            // Cancelling, outside-touch cancel and dismiss-on-click are all off, which fits
            // isDeferrable() = false.
            builder.cancelable = false
            builder.autoDismiss = false
            builder.showing = false
            val alert: AlertDialogBase = NonDismissableAlert(builder)
            // Set before show, so the button listener never reads an empty ref.
            alertRef.element = alert
            alert.show(null)
        }
    }

}
