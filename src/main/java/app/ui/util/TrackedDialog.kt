package app.ui.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.guide.AppUtils
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo

/**
 * Dialog base class that captures AppLogger screen info in onCreate, so that when the dialog is
 * dismissed, the captured content info is restored and the captured screen is logged again.
 */
abstract class TrackedDialog : Dialog {

    private var screenName: String? = null
    private var content: ContentInfo? = null

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * The extra Int argument is ignored; this behaves like the two-argument constructor.
     */
    constructor(context: Context, themeResId: Int, unused: Int) : super(context, themeResId)

    override fun dismiss() {
        // Restored only after the dialog is gone. If onCreate never ran, null content is restored
        // and a null screen name is logged.
        super.dismiss()
        AppLogger.getInstance().contentInfo = this.content
        AppUtils.logScreenView(this.screenName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.screenName = AppLogger.getInstance().screenInfo.ScreenName
        this.content = AppLogger.getInstance().contentInfo
        // Blanked only after the previous content info is saved, so events logged while the dialog
        // shows carry no content.
        AppLogger.getInstance().contentInfo = ContentInfo()
    }
}
