/*
 * Shows the parental controls settings screen. onCreateView checks that five child views exist and
 * wraps them in one binding, onViewCreated gives three of them one shared click listener, and
 * onStart fills in the message. The message depends on whether the active profile's account has
 * parental control enabled, and it is reused in the toggle's content description. Each resume
 * moves focus to the view named by focusViewId.
 */
package com.symerex.client.connect.tv.settings.parental

import alert.ActionClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.epg.FontRequestData
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.tv.R
import com.symerex.client.util.StringUtils

class ParentalControlsFragment : PlaybackBaseFragment() {
    /**
     * onResume focuses the view with this ID; as a public field it can be changed before the next
     * resume.
     */
    @JvmField
    var focusViewId: Int = R.id.parental_controls_toggle
    /**
     * Set only in onCreateView; the later lifecycle callbacks read it.
     */
    lateinit var binding: FontRequestData

    /**
     * One listener instance serves all three clickable views.
     */
    @JvmField
    val onClickListener = ActionClickListener(this, 11)

    override fun getTitle(): String {
        return "Parental Controls"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        useDefaultView = false
        val view = inflater.inflate(R.layout.fragment_parental_controls_button, container, false)
        // missingId is set before each lookup, so on failure it holds the first absent ID; e.g. if
        // the third lookup returns null, the exception names the third resource.
        var missingId = 2131427595
        val firstView = ViewBindings.findChildViewById<AnimatedTextView>(view, 2131427595)
        if (firstView != null) {
            missingId = 2131427971
            val secondView = ViewBindings.findChildViewById<AnimatedTextView>(view, 2131427971)
            if (secondView != null) {
                missingId = 2131428424
                val titleView = ViewBindings.findChildViewById<LocalizedTextView>(view, 2131428424)
                if (titleView != null) {
                    missingId = 2131428625
                    val messageView = ViewBindings.findChildViewById<TextView>(view, 2131428625)
                    if (messageView != null) {
                        missingId = 2131428627
                        val toggleView = ViewBindings.findChildViewById<AnimatedTextView>(view, 2131428627)
                        if (toggleView != null) {
                            // Any root other than a LinearLayout fails this cast.
                            val layout = view as LinearLayout
                            binding = FontRequestData(layout, firstView, secondView, titleView, messageView, toggleView)
                            return layout
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        // If focusViewId names no view in this layout, nothing is focused.
        var child = requireView().findViewById<View>(focusViewId)
        if (child != null) {
            child.requestFocus()
            TimeFormatter.applyFocus(child)
        }
    }

    override fun onStart() {
        super.onStart()
        // Only Android TV devices get this announcement.
        if (AppManager.deviceType == DeviceType.ANDROID_TV) {
            AppManager.dependencyProvider.getAccessibilityHelper().announce((binding.profileOrList as LocalizedTextView).text.toString())
        }
        // With no active profile, the message and content description keep their layout values.
        val profile = AppManager.dependencies.getProfileManager().getActiveProfile()
        if (profile != null) {
            val hint = AppManager.dependencies.getLocalizedStrings().resolveString(
                    (if (profile.account.parental_control_enabled) R.string.parental_controls_message_enabled
                    else R.string.parental_controls_message_disabled))
            (binding.textView as TextView).setText(hint)
            val toggleView = binding.thirdView as AnimatedTextView
            // Reads the message back from the view, so it must follow setText; the description
            // carries both the toggle text and the message.
            val a11y = StringUtils.listToSpacedString(toggleView.text, ",", (binding.textView as TextView).text)
            toggleView.setContentDescription(a11y)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.thirdView.setOnClickListener(onClickListener)
        binding.firstView.setOnClickListener(onClickListener)
        binding.secondView.setOnClickListener(onClickListener)
    }
}
