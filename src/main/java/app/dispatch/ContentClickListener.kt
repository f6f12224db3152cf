package app.dispatch

import android.view.View
import app.ui.handlers.RecordingRowPresenter
import com.symerex.client.connect.core.datasources.ContentData

/**
 * A click on a content's view, handled by kind. Kind 2 (a phone series row's time view,
 * app.ui.handlers.RecordingRowPresenter, its only user) asks the page to show the content's info
 * overlay (ModuleCallbacks action 4, as ActionCardPresenter's tap does).
 */
class ContentClickListener(@JvmField val kind: Int, @JvmField val owner: Any, @JvmField val content: ContentData?) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            2 -> (owner as RecordingRowPresenter).callback.onAction(4, content)
        }
    }
}
