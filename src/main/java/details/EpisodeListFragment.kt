package details

import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.datasources.ContentData

/**
 * The TV screen listing a series' episodes, opened from a recording row's episodes button. Its
 * only user is SeriesOptionsClickListener (RecordingListPresenter's rows), which sets the series
 * item it lists ([contentData]) before showing it.
 */
class EpisodeListFragment : Fragment() {

    /** The series (or episode) whose episodes are listed. */
    var contentData: ContentData? = null
}
