/*
 * Second entry of a new PIN, holding the PIN typed in CreatePinActivity. A matching entry asks the
 * use case to reset the parental PIN, and a mismatch shows an alert while the dialog stays open.
 * Back, the close button and a successful change all open a new CreatePinActivity, so the user
 * re-enters the PIN from the start. A failed reset arrives as onPinRequired.
 */
package app.pin

import alert.AlertDialogBase
import alert.SimpleAlert
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.ClientUtils

internal class ConfirmPinActivity(val fragmentActivity: FragmentActivity, val createdPin: String) :
    BasePinActivity(fragmentActivity) {

    override fun getTitle(): String = "Confirm PIN"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_confirm)
        initViews()
        val ls = AppManager.dependencies.localizedStrings
        parentalCheckTitleTextView.contentDescription = ls.resolveString(R.string.confirmNewPIN) + " " + ls.resolveString(R.string.text_label)
    }

    /**
     * Skips the base version, so back neither disposes pendingRequest nor cancels this dialog; it
     * only opens a new create step.
     */
    public override fun onBackPressed() = onPinChanged()

    override fun submitPin(pin: String) {
        ClientUtils.hideKeyboard(pinEntryView)
        // Plain string equality, so "1234" against "1243" shows the mismatch alert, and no request
        // starts.
        if (createdPin == pin) {
            pendingRequest = parentalControlsUseCase.resetParentalPin(pin)
        } else {
            SimpleAlert.SimpleAlertBuilder().also {
                it.titleId = R.string.pin_mismatch_title
                it.messageId = R.string.pin_mismatch_message
                it.autoDismiss = false
                it.tagged = true
                it.dismissListener = DialogInterface.OnDismissListener { }
            }.showAlertIn(fragmentActivity)
        }
    }

    override fun onPinChanged() {
        InfoOverlayManager.instance.show(CreatePinActivity(fragmentActivity))
    }

    override fun bindCloseButton() {
        closeButton.setOnClickListener { onBackPressed() }
    }

    /**
     * The alert does not dismiss itself; its button dismisses this confirm dialog.
     */
    override fun onPinRequired() {
        SimpleAlert.SimpleAlertBuilder().also {
            it.titleId = R.string.pin_reset_failed_title
            it.messageId = R.string.pin_reset_failed_message
            it.autoDismiss = false
            it.tagged = true
            it.buttonListener = AlertDialogBase.ButtonListener { dismiss() }
        }.showAlertIn(fragmentActivity)
    }

    /** Submits the PIN entered so far (the confirm button). */
    fun confirmPin() = submitPin(pinEntryView.text.toString())
}
