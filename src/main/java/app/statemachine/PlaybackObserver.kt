package app.statemachine

import app.playback5.PlaybackHeaderPresenter
import app.playback5.PlaybackHeaderViewHolder
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes the program fetched for the playback header (kind 5, the only kind created) and binds it
 * into the header the fetch was made for.
 */
class PlaybackObserver(
    val presenter: PlaybackHeaderPresenter,
    val holder: PlaybackHeaderViewHolder,
    val content: ContentData,
    val kind: Int
) : Consumer<ContentData> {
    override fun accept(program: ContentData) {
        presenter.bindFetchedProgram(holder, content, program)
    }
}
