package app.epg

import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * The views of the TV parental controls screen (layout fragment_parental_controls_button), as
 * ParentalControlsFragment finds them: its two options, the title, the message and the toggle.
 */
class FontRequestData(
    @JvmField val root: LinearLayout,
    @JvmField val firstView: AnimatedTextView,
    @JvmField val secondView: AnimatedTextView,
    @JvmField val profileOrList: LocalizedTextView,
    @JvmField val textView: TextView,
    @JvmField val thirdView: AnimatedTextView
)
