/*
 * First step of changing the PIN: the typed PIN is sent for verification, and when the use case
 * reports onPinChanged a CreatePinActivity is shown through the overlay manager to take the new
 * PIN.
 */
package app.pin

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.overlay.InfoOverlayManager
import com.symerex.client.connect.core.AppManager

internal class ChangePinActivity(val fragmentActivity: FragmentActivity) : BasePinActivity(fragmentActivity) {

    override fun getTitle(): String = "Change PIN"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        initViews()
        val ls = AppManager.dependencies.localizedStrings
        // The accessibility description joins two localized strings with a single space.
        parentalCheckTitleTextView.contentDescription = ls.resolveString(R.string.changePIN) + " " + ls.resolveString(R.string.text_label)
    }

    override fun submitPin(pin: String) {
        pendingRequest = parentalControlsUseCase.verifyPin(pin)
    }

    override fun onPinChanged() {
        InfoOverlayManager.instance.show(CreatePinActivity(fragmentActivity))
    }
}
