package content

import androidx.core.widget.ContentLoadingProgressBar

/**
 * A content list screen: its progress view is hidden when the content fails to load.
 */
interface ContentListFragment {
    val progressView: ContentLoadingProgressBar
}
