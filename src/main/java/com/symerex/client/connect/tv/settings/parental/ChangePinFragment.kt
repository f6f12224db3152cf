/*
 * Shows the screen for changing the parental PIN: it inflates a layout with a title and a TV PIN
 * entry, builds the on-screen keypad inside it and feeds entered digits to a listener made at
 * construction. onCreateView builds the binding, and onStart and onViewCreated then read it,
 * relying on the fragment lifecycle running them after it. The parental-controls use case is
 * created in onViewCreated after the keypad and listener are wired. When the view interface
 * reports a changed PIN, the fragment hands over to CreatePinFragment.
 */
package com.symerex.client.connect.tv.settings.parental

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import app.epg.TaskHandler
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.login.CallbackDispatcher

class ChangePinFragment : PinFragmentBase() {
    
    private lateinit var binding: TaskHandler
    /**
     * Created with the fragment itself and kind 5, before any view exists; it is attached to the
     * PIN entry only in onViewCreated.
     */
    private val pinEnteredListener = CallbackDispatcher(this, 5)

    /**
     * Reached through the ParentalControlsView interface, because initParentalControlsUseCase
     * registers this fragment as the use case's view; the new PIN is then set through the create
     * and confirm screens.
     */
    override fun onPinChanged() {
        uiInterface!!.showFragment(CreatePinFragment(), false)
    }

    override fun getTitle() = "Change PIN"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, inflateBundle: Bundle?): View {
        keyHandlingEnabled = false
        isInitialized = false
        
        val view = inflater.inflate(2131624413, container, false)
        val titleTextView = ViewBindings.findChildViewById<android.view.View>(view, 2131427594) as LocalizedTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131427594)}")
        val customPinEditText = ViewBindings.findChildViewById<android.view.View>(view, 2131428443) as TVCustomPinEditTextView?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428443)}")

        // The result is discarded; the lookup only makes inflation fail fast if the layout lacks
        // this view.
        ViewBindings.findChildViewById<android.view.View>(view, 2131428453) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(2131428453)}")

        // The layout's root must be a LinearLayout, or this cast throws.
        val parentLayout = view as LinearLayout
        this.binding = TaskHandler(parentLayout, titleTextView, customPinEditText)
        return parentLayout
    }

    override fun onStart() {
        super.onStart()
        // The binding's target must be the LocalizedTextView given at construction, or the cast
        // throws.
        AppManager.dependencyProvider.getAccessibilityHelper().announce((binding.target as LocalizedTextView).text.toString())
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        pinEntryView = binding.owner as TVCustomPinEditTextView
        
        pinEntryView.inflateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinEnteredListener)
        
        initParentalControlsUseCase()
        // Hides the soft keyboard so that input comes from the inflated keypad.
        ClientUtils.hideKeyboard(pinEntryView)
    }
}
