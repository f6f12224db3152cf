package details

import android.os.Bundle
import app.ondemand.shows.DetailsSeriesEpisodeFragment

/**
 * The TV screen listing a series' episodes, opened from a recording row's episodes button: the series' details (its
 * seasons and episodes) of the row's item, which SeriesOptionsClickListener (RecordingListPresenter's rows) sets
 * ([contentData]) before showing it.
 */
class EpisodeListFragment : DetailsSeriesEpisodeFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // the details read the content they show from their arguments
        if (arguments == null) arguments = Bundle().apply { putString("reftype", "series"); putString("refid", contentData?.seriesId) }
        super.onCreate(savedInstanceState)
    }
}
