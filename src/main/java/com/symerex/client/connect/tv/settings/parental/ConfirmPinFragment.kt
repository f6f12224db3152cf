package com.symerex.client.connect.tv.settings.parental

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import alert.SimpleAlert
import androidx.viewbinding.ViewBindings
import app.epg.EpgBatch
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.CallbackAdapter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ConfirmPinFragment : PinFragmentBase() {

    private val pinEnteredListener = CallbackAdapter(this, 9)
    private lateinit var binding: EpgBatch

    /**
     * The back key returns to CreatePinFragment and consumes the event. Other keys are not handled
     * here.
     */
    override fun onKeyUp(keyEvent: KeyEvent) = when {
        keyEvent.keyCode == KeyEvent.KEYCODE_BACK -> {
            uiInterface!!.showFragment(CreatePinFragment(), false)
            true
        }
        else -> false
    }

    override fun getTitle() = "Confirm PIN"

    /**
     * Type 2 casts the parent to ConfirmPinFragment and calls uiInterface.goBack(true) on click.
     */
    override fun onPinRequired() {
        val buttonListener = PinEntryCallback(this, 2)

        SimpleAlert.SimpleAlertBuilder().run {
            this.titleId = 2132018473
            this.messageId = 2132018472
            this.tagged = true
            this.buttonListener = buttonListener
            showAlertIn(activity)
        }
    }

    /**
     * The keypad is wired during view creation, so pinEntryView is ready before onViewCreated
     * builds the use case.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, inflateBundle: Bundle?): View {
        keyHandlingEnabled = false

        val view = inflater.inflate(2131624313, container, false)
        val pinEntry = ViewBindings.findChildViewById<android.view.View>(view, 2131428443) as TVCustomPinEditTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428443)}")

        val pinEntryLabel = ViewBindings.findChildViewById<android.view.View>(view, 2131428445) as LocalizedTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428445)}")

        // This lookup only checks that the view is present; the result is not kept.
        ViewBindings.findChildViewById<android.view.View>(view, 2131428453) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428453)}")

        val rootLayout = view as LinearLayout
        binding = EpgBatch(
            rootLayout,
            pinEntry,
            pinEntryLabel,
            0
        )

        // Assigns the lateinit pinEntryView. Reading it earlier throws.
        pinEntryView = binding.pinEntry as TVCustomPinEditTextView

        pinEntryView.inflateKeypad(rootLayout)
        pinEntryView.setOnPinEnteredListener(pinEnteredListener)

        return binding.rootLayout as LinearLayout
    }

    override fun onStart() {
        super.onStart()
        // Relies on binding.label being a LocalizedTextView. The announcement repeats on every
        // start.
        AppManager.dependencyProvider.getAccessibilityHelper().announce((binding.label as LocalizedTextView).text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initParentalControlsUseCase()
    }

    /**
     * The new PIN's second entry (core.util.CallbackAdapter kind 9): the same PIN as on the create
     * screen becomes the account's parental PIN; another one shows the mismatch alert
     * ([onPinRequired]).
     */
    fun onPinConfirmed(pin: String?) {
        if (pin != null && pin == arguments?.getString("pin")) {
            parentalControlsUseCase.resetParentalPin(pin)
        } else {
            onPinRequired()
        }
    }

    /**
     * The PIN is saved: the profile's account records it (as the on/off switch does, so Parental Controls no longer asks
     * to create one), then the screen closes as the mismatch alert's button does.
     */
    override fun onPinChanged() {
        val profileManager = AppManager.dependencies.getProfileManager()
        val profile = profileManager.getActiveProfile()!!.apply { account.pin_enabled = true }
        profileManager.updateProfile(profile).observeOn(AndroidSchedulers.mainThread()).subscribe({ uiInterface!!.goBack(true) }, ::showError)
    }
}
