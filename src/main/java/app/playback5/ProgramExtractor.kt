/*
 * Keeps only the program content of a playback session model; the header presenter uses it as the
 * map step of its session fetch.
 */
package app.playback5

import app.playback.PlaybackSessionModel
import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Function

object ProgramExtractor : Function<PlaybackSessionModel, ContentData> {
    override fun apply(it: PlaybackSessionModel): ContentData {
        return it.programContent
    }
}
