package popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * A status line shown over the TV main screen after sign-in, e.g. the FIPS code of the location
 * the account is in. It goes after [SHOWN_MS], as the main screen's status snack bar does
 * (app.playback4.PlaybackHandler), or when dismissed before (sign-out, the main screen stopped).
 */
class StatusPopup(
    private val context: Context,
    private val navigator: BrowseController,
    private val host: TvControllerFragment,
    private val profileManager: ProfileManager
) {
    private var label: TextView? = null

    fun showFipsOverlay(fipsCode: String?) {
        dismiss()
        val content = navigator.activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = TextView(context)
        view.text = "FIPS: $fipsCode"
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(Color.argb(0xAA, 0, 0, 0))
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.END
        )
        content.addView(view, params)
        label = view
        view.postDelayed({ if (label === view) dismiss() }, SHOWN_MS)
    }

    fun dismiss() {
        val view = label ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        label = null
    }

    companion object {
        const val SHOWN_MS = 3000L
    }
}
