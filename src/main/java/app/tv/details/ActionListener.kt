package app.tv.details

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

interface ActionListener {
    /**
     * isPrimary tells whether the action came from the primary control.
     */
    fun onAction(action: Action, data: ContentData?, isPrimary: Boolean)

    /** [onAction] under the name the episode row's recording result (alert.ActionDispatcher) and the series row's button use. */
    fun onActionClicked(action: Action, data: ContentData?, isPrimary: Boolean) = onAction(action, data, isPrimary)
}
