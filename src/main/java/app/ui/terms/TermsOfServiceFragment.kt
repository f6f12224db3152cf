/*
 * Shows the full terms of service in a scroll view after checking by hand that its required child
 * views exist. onCreateView may disable activity and key handling, then binds the root, the main
 * text view and the scroll button into a TaskHandler. That binding is kept for later callbacks.
 * onViewCreated sets the localized terms text on the binding's owner view, and onResume focuses
 * its target view on TV devices.
 */
package app.ui.terms

import app.epg.TaskHandler
import app.screens.PlaybackBaseFragment
import app.tracking.Tracker
import androidx.viewbinding.ViewBindings
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.requestFocusDelayed

class TermsOfServiceFragment : PlaybackBaseFragment() {
    private lateinit var binding: TaskHandler

    override fun getTitle(): String = "Terms of Service"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A new Tracker is checked on each view creation, so the flags can change between
        // recreations.
        if (Tracker(0).isEnabled()) {
            isActive = false
            keyHandlingEnabled = false
        }

        val view = inflater.inflate(R.layout.terms_of_service_layout, container, false)
        // Id reported when a required child view is missing
        var missingId = R.id.terms_of_service_main_text
        val tos = ViewBindings.findChildViewById<View>(view, R.id.terms_of_service_main_text) as TextView?
        if (tos != null) {
            // Moved to the next id before its lookup, so the error names the first view not found;
            // a missing scroll button reports the scroll button's id.
            missingId = R.id.terms_of_service_scroll_btn
            val viewFullTerms = ViewBindings.findChildViewById<View>(view, R.id.terms_of_service_scroll_btn)
                    as LocalizedTextView?
            if (viewFullTerms != null) {
                // The layout root must itself be a ScrollView, or this cast throws.
                val root = view as ScrollView
                binding = TaskHandler(root, tos, viewFullTerms)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // Reached only when one of the lookups returned null, so no binding exists and the
        // fragment cannot be shown.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()

        if (AppManager.isTvDevice()) {
            (binding.target as LocalizedTextView).requestFocus()

            (binding.target as LocalizedTextView).requestFocusDelayed()
        }
    }

    override fun handleSeekKey(keyEvent: KeyEvent): Boolean {
        var isSeekEvent = false
        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            isSeekEvent = true
        } else {
            super.handleSeekKey(keyEvent)
        }
        return isSeekEvent
    }

    /**
     * The binding is initialized here, because onCreateView either assigned it or threw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding.owner as TextView).text = AppManager.dependencies
                .localizedStrings
                .lookupString("terms_of_service_text")
    }

}
