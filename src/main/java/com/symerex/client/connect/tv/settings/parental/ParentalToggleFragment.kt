/*
 * Shows a PIN entry screen whose two texts depend on whether the active account has parental
 * control enabled. onCreateView verifies four child views and builds the binding. onViewCreated
 * hands the PIN view to the inherited pinEntryView, inflates its keypad, attaches pinListener and
 * calls initParentalControlsUseCase. onStart then fills both texts and announces them on Android
 * TV.
 */
package com.symerex.client.connect.tv.settings.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.epg.MultiRoleFactory
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.mobile.DispatchingCallback
import com.symerex.client.connect.tv.R
import com.symerex.client.util.StringUtils

class ParentalToggleFragment() : PinFragmentBase() {
    /**
     * Filled in onCreateView; later callbacks read first as the PIN view, and second and third as
     * TextViews.
     */
    lateinit var binding: MultiRoleFactory

    /**
     * Created anew on each onCreateView call, with this fragment as its target.
     */
    @JvmField
    var toggleRunnable: ToggleRunnable? = null

    /**
     * Attached to the PIN view in onViewCreated to receive entered PINs.
     */
    @JvmField
    val pinListener = DispatchingCallback(this, 8)

    override fun getTitle(): String {
        return "Toggle Parental Controls"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        useDefaultView = false
        toggleRunnable = ToggleRunnable(this)
        val view = inflater.inflate(R.layout.fragment_parental_controls_toggle, container, false)
        // missingId tracks the lookup in progress, so the exception names the first absent view.
        var missingId = 2131428428
        val pinView = ViewBindings.findChildViewById<TVCustomPinEditTextView>(view, 2131428428)
        if (pinView != null) {
            missingId = 2131428453
            // This LinearLayout is only checked for presence and is not kept in the binding.
            if (ViewBindings.findChildViewById<LinearLayout>(view, 2131428453) != null) {
                missingId = 2131428978
                val messageView = ViewBindings.findChildViewById<TextView>(view, 2131428978)
                if (messageView != null) {
                    missingId = 2131428979
                    val titleView = ViewBindings.findChildViewById<TextView>(view, 2131428979)
                    if (titleView != null) {
                        val layout = view as LinearLayout
                        binding = MultiRoleFactory(layout, pinView, messageView, titleView)
                        return layout
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onStart() {
        super.onStart()
        val profile = AppManager.dependencies.getProfileManager().getActiveProfile()
        val i18nUtil = AppManager.dependencies.getLocalizedStrings()
        // Without an active profile neither text is set, and the layout's own text stays.
        if (profile != null) {
            // Both texts are chosen together from the same flag, so they always describe one
            // state.
            if (profile.account.parental_control_enabled) {
                (binding.third as TextView).setText(i18nUtil.resolveString(R.string.parental_controls_key_message_enabled))
                (binding.second as TextView).setText(i18nUtil.resolveString(R.string.parental_controls_key_message_disabled_enabled))

            } else {
                (binding.third as TextView).setText(i18nUtil.resolveString(R.string.parental_controls_key_message_disabled))
                (binding.second as TextView).setText(i18nUtil.resolveString(R.string.parental_controls_key_message_enabled_disabled))
            }
        }
        // Announce the title and the message for the screen reader
        if (AppManager.deviceType == DeviceType.ANDROID_TV) {
            // Runs even with no active profile, in which case it reads whatever the views already
            // hold; other device types get no announcement.
            AppManager.dependencyProvider.getAccessibilityHelper().announce(
                    StringUtils.listToSpacedString((binding.third as TextView).text, ",", (binding.second as TextView).text))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails unless the binding's first view is a TVCustomPinEditTextView; the keypad
        // and listener calls below act on the field set here.
        pinEntryView = binding.first as TVCustomPinEditTextView
        pinEntryView.inflateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinListener)
        initParentalControlsUseCase()
    }
}
