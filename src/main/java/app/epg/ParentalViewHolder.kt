package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView

/**
 * The views of the TV PIN challenge (layout fragment_pin), as PinChallengeFragment finds them
 * below the playback header: the PIN container, icon, message, label, PIN field and keypad layout.
 */
class ParentalViewHolder(
    @JvmField val root: RelativeLayout,
    @JvmField val pinContainer: LinearLayout,
    @JvmField val icon: ImageView,
    @JvmField val messageView: TextView,
    @JvmField val labelTextView: LocalizedTextView,
    @JvmField val parentalPinEditText: TVCustomPinEditTextView,
    @JvmField val fragmentPinLayout: LinearLayout
) {
    /** The playback header above the PIN; ActionRunnable kind 17 gives the PIN container its height. */
    val headerView: RelativeLayout
        get() = root.findViewById(R.id.pin_challenge_header)

    /** The program's info above the PIN (title, subtitle, rating, time), shown or hidden by a click on the PIN field. */
    val infoView: View
        get() = root.findViewById(R.id.pin_challenge_header_details)
}
