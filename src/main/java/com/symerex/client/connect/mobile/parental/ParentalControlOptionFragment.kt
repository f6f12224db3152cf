/*
 * Shows the parental-control options screen. It inflates the layout, sets the switch label from
 * the localized strings and pre-checks the switch from the active profile's account flag. Taps on
 * the switch, the enable label and the change-PIN label each go to their own listener object built
 * around this fragment. Only the switch's listener also receives the switch view itself.
 * Navigation actions are ignored.
 */
package com.symerex.client.connect.mobile.parental

import app.dispatch.ClickActionListener
import alert.ClickDispatcher
import app.filter.ClickActionListener as FragmentClickListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

/**
 * [Fragment] that contains the functionality for Parental Controls in the application.
 */
class ParentalControlOptionFragment : BaseTabFragment() {
    override fun getTitle(): String {
        return "Parental Controls"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.parental_control_option_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val parentalControlSwitch = view.findViewById<Switch>(R.id.kids_mode)
        val enableParentalControlsView = view.findViewById<TextView>(R.id.enable_parental_controls)
        val changePinTextView = view.findViewById<TextView>(R.id.change_pin_action)
        (parentalControlSwitch as TextView).text = AppManager.dependencies.getLocalizedStrings().getString(R.string.parental_controls_Enable)
        val profile = AppManager.dependencies.getProfileManager().getActiveProfile()
        // With no active profile, the switch keeps whatever checked state the layout gives it.
        if (profile != null) {
            parentalControlSwitch.isChecked = profile.account.parental_control_enabled
        }
        parentalControlSwitch.setOnClickListener(ClickActionListener(7, this, parentalControlSwitch))

        // The enable label and the change-PIN label use two different listener classes with the
        // same numeric argument.
        enableParentalControlsView.setOnClickListener(FragmentClickListener(this, 12))
        changePinTextView.setOnClickListener(ClickDispatcher(this, 12))
    }

    /**
     * Navigation requests reaching this fragment are ignored.
     */
    override fun onNavigate(action: String) {}
}
