package app.carousel

import android.widget.LinearLayout
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.settings.parental.TVCustomPinEditTextView

/**
 * The views of the TV create-PIN screen (layout fragment_create_pin), as CreatePinFragment finds
 * them: the title, the PIN field and the subtitle in [rootLayout].
 */
class CreatePinBinding(
    @JvmField val rootLayout: LinearLayout,
    @JvmField val title: LocalizedTextView,
    @JvmField val pinEntry: TVCustomPinEditTextView,
    @JvmField val subtitle: LocalizedTextView
)
