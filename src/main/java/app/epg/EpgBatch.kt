package app.epg

import android.widget.LinearLayout
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView

/**
 * The views of the TV confirm-PIN screen, as ConfirmPinFragment finds them: the PIN field and its
 * label in [rootLayout]. [kind] is the layout the views come from (0: the confirm-PIN screen).
 */
class EpgBatch(
    @JvmField val rootLayout: LinearLayout,
    @JvmField val pinEntry: TVCustomPinEditTextView,
    @JvmField val label: LocalizedTextView,
    @JvmField val kind: Int
)
