package browse

import androidx.leanback.app.RowsSupportFragment
import app.cymevan.CymeVanModule
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger

/**
 * A screen of content rows with an inline module: selecting an item of the module's row
 * ([CymeVanModule.rowId]) shows the module's inline info for it (the selection listener is
 * core.profile.CallbackAdapter).
 */
open class ContentRowsFragment : RowsSupportFragment() {

    /** The item selected last; null before any selection. */
    var selectedContent: ContentData? = null

    /** The inline module of the screen's rows; null while the screen has none. */
    var cymeVanModule: CymeVanModule? = null

    companion object {
        private const val TAG = "ContentRowsFragment"

        @JvmStatic
        fun log(message: String) {
            AppLogger.getInstance().debug(TAG, message)
        }
    }
}
