package presenters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.aggregator.TaskDispatcher
import app.binders.CardBinder
import app.ui.handlers.RecordingRowPresenter
import com.symerex.client.connect.core.recording.RecordingButtonBinder
import modules.ItemPresenter

/**
 * The series header row of the phone's series/episode details page (its item is the SeriesContent
 * shown; SeriesEpisodeDetailsActivity.showContent is its only user): the series card bound by
 * [binder], the open button of the latest episode and the record button bound by
 * [recordingsProvider], as a [RecordingRowPresenter] shows a series row.
 */
class ContentClickHandler : ItemPresenter {

    private val rowPresenter = RecordingRowPresenter()

    var binder: TaskDispatcher
        get() = rowPresenter.cardHelper
        set(value) {
            rowPresenter.cardHelper = value
        }

    var recordingsProvider: RecordingButtonBinder
        get() = rowPresenter.recordingHelper
        set(value) {
            rowPresenter.recordingHelper = value
        }

    override fun getItemViewType(): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            rowPresenter.onCreateViewHolder(parent)

    override fun bindViewHolder(item: Any?, holder: RecyclerView.ViewHolder, activity: Activity?, binder: CardBinder?) {
        rowPresenter.bindViewHolder(item!!, holder, activity!!, binder!!)
    }

    companion object {
        const val VIEW_TYPE = 0x61
    }
}
