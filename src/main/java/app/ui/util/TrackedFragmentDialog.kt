package app.ui.util

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.guide.AppUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo

/**
 * DialogFragment base class that captures AppLogger screen info in onCreate, so that when the
 * dialog is dismissed, the captured content info is restored and the captured screen is logged again.
 */
abstract class TrackedFragmentDialog() : DialogFragment() {

    private var screenName: String? = null
    private var content: ContentInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        screenName = AppLogger.getInstance().screenInfo.ScreenName
        content = AppLogger.getInstance().contentInfo
        // Blanked only after the previous content info is saved, so events logged while the dialog
        // shows carry no content.
        AppLogger.getInstance().contentInfo = ContentInfo()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the dialog is dismissed. If onCreate never ran, both saved values are null.
        AppLogger.getInstance().contentInfo = content
        AppUtils.logScreenView(screenName)
    }
}
