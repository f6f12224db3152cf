package app.tv.details

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

interface ActionListener {
    /**
     * isPrimary tells whether the action came from the primary control.
     */
    fun onAction(action: Action, data: ContentData?, isPrimary: Boolean)
}
