/*
 * First step of creating a parental PIN: the screen inflates a title, a subtitle and a TV PIN
 * entry, builds the keypad into its root and attaches a DispatchingCallback of kind 23. That
 * callback reaches onPinCreated, which passes the PIN to ConfirmPinFragment in its arguments under
 * "pin". This class extends PlaybackBaseFragment rather than PinFragmentBase, so it holds no
 * parental-controls use case, and nothing is saved until the confirm screen matches the PIN. On
 * Android TV, onStart reads the binding that onCreateView set and announces the subtitle and
 * title.
 */
package com.symerex.client.connect.tv.settings.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.carousel.CreatePinBinding
import app.dispatch.DispatchingCallback
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.StringUtils
import app.screens.PlaybackBaseFragment

class CreatePinFragment : PlaybackBaseFragment() {

    private lateinit var binding: CreatePinBinding
    /**
     * Built at construction with kind 23 and attached to the PIN entry in onCreateView.
     */
    private val pinEnteredListener = DispatchingCallback(this, 23)

    override fun getTitle() = "Create PIN"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, inflateBundle: Bundle?): View {
        keyHandlingEnabled = false

        val view = inflater.inflate(2131624015, container, false)
        val titleTextView = ViewBindings.findChildViewById<android.view.View>(view, 2131428265) as LocalizedTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428265)}")

        val customPinEditText = ViewBindings.findChildViewById<android.view.View>(view, 2131428443) as TVCustomPinEditTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428443)}")

        // Only checks that this view exists; inflation throws if it is missing.
        ViewBindings.findChildViewById<android.view.View>(view, 2131428453) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428453)}")

        val subtitleTextView = ViewBindings.findChildViewById<android.view.View>(view, 2131428845) as LocalizedTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428845)}")

        val parentLayout = view as LinearLayout
        binding = CreatePinBinding(
            parentLayout,
            titleTextView,
            customPinEditText,
            subtitleTextView
        )

        // The keypad must be inflated into the root layout before the view is returned, so its
        // keys exist when the screen first takes focus.
        customPinEditText.inflateKeypad(parentLayout)
        (binding.pinEntry as TVCustomPinEditTextView).setOnPinEnteredListener(pinEnteredListener)

        return binding.rootLayout as LinearLayout
    }

    override fun onStart() {
        super.onStart()
        // The announcement happens only on Android TV; on any other device type onStart adds
        // nothing to the superclass's work.
        if (AppManager.deviceType === DeviceType.ANDROID_TV) {
            // The subtitle comes first, then a comma separator, then the title.
            AppManager.dependencyProvider.getAccessibilityHelper().announce(
                StringUtils.listToSpacedString(
                    (binding.subtitle as LocalizedTextView).getText(),
                    ",",
                    (binding.title as LocalizedTextView).getText()
                )
            )
        }
    }

    /**
     * The new PIN's first entry (DispatchingCallback kind 23): the confirm screen asks for it again,
     * holding it under "pin" in its arguments.
     */
    fun onPinCreated(pin: String?) {
        // A null PIN leaves the create screen showing and opens nothing.
        if (pin == null) {
            return
        }
        val confirmPinFragment = ConfirmPinFragment()
        // The key "pin" must match the one that ConfirmPinFragment.onPinConfirmed reads, or every
        // confirmation is treated as a mismatch.
        confirmPinFragment.arguments = Bundle().apply { putString("pin", pin) }
        uiInterface!!.showFragment(confirmPinFragment, false)
    }
}
