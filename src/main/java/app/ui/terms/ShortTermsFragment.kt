/*
 * Shows the short terms of use on a playback base fragment, with accept, view-full-terms and
 * decline buttons. onCreate turns off input, activity and key handling. onCreateView inflates the
 * layout and caches the accept button, which onResume focuses, and focuses again after a delay on
 * TV devices. onViewCreated fills in the localized terms text, attaches a layout listener to it
 * and wires the buttons, loading an action icon only for an authenticated client. Left and right
 * D-pad presses are consumed here so they never reach the seek handling of the base class.
 */
package app.ui.terms

import app.disk.LocalizedStrings
import app.screens.PlaybackBaseFragment
import app.tracking.Tracker
import app.ui.handlers.ActionClickListener
import alert.ActionClickListener as FragmentClickListener
import app.ui.util.MaxLinesFitter
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.requestFocusDelayed

class ShortTermsFragment : PlaybackBaseFragment() {

    private lateinit var focusDownToAcceptBtn: AnimatedButton

    var tracker: Tracker? = null

    private val strings: LocalizedStrings = AppManager.dependencies.localizedStrings

    override fun getTitle(): String = "Short Terms of Use"

    /**
     * Always false, whatever state the base class holds.
     */
    public override val isVisibleAndEnabled: Boolean
        get() = false

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        isInputEnabled = false
        isActive = false
        keyHandlingEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        keyHandlingEnabled = false
        val rootView = inflater.inflate(R.layout.short_terms_layout, container, false)

        // Cached so onResume can focus it; onResume relies on this lateinit field having been
        // assigned here first.
        focusDownToAcceptBtn = rootView.findViewById<View>(R.id.short_terms_accept_btn) as AnimatedButton

        return rootView
    }

    override fun onResume() {
        super.onResume()
        focusDownToAcceptBtn.requestFocus()

        if (AppManager.isTvDevice()) {
            focusDownToAcceptBtn.requestFocusDelayed()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val termsTextView = view.findViewById<View>(R.id.short_terms_text) as LocalizedTextView
        termsTextView.setText(strings.lookupString("terms_of_service_text"))
        // The listener receives the text view and is called on every global layout pass of its
        // view tree.
        termsTextView.viewTreeObserver.addOnGlobalLayoutListener(MaxLinesFitter(termsTextView))

        // This local shadows the cached field but resolves the same view id within the same root
        // view.
        val focusDownToAcceptBtn = view.findViewById<View>(R.id.short_terms_accept_btn) as AnimatedButton
        val viewTermsBtn = view.findViewById<View>(R.id.short_terms_view_full_terms_btn) as AnimatedButton
        val declineBtn = view.findViewById<View>(R.id.short_terms_decline_btn) as AnimatedButton

        focusDownToAcceptBtn.requestFocus()
        focusDownToAcceptBtn.setOnClickListener(ActionClickListener(3, this, focusDownToAcceptBtn))
        viewTermsBtn.setOnClickListener(FragmentClickListener(this, 15))
        // Declining finishes the whole host activity, not just this fragment, and does nothing
        // when the fragment is detached.
        declineBtn.setOnClickListener { activity?.finish() }

        if (ClientUtils.isAuthenticated) {
            val actionIconView = view.findViewById<View>(R.id.short_terms_action_icon) as ImageView
            AppManager.dependencies.imageProvider.imageLoader.load(actionIconView, "action_icon.png")
        }
    }
    /**
     * Returns true only for left or right, which skip the base handler; for any other key the base
     * handler runs, but its result is ignored and false is returned.
     */
    override fun handleSeekKey(keyEvent: KeyEvent): Boolean {
        var isSeekEvent = false
        if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            isSeekEvent = true
        } else {
            super.handleSeekKey(keyEvent)
        }
        return isSeekEvent
    }

    companion object {

        const val DEFAULT_FLAG3 = 0
    }
}
