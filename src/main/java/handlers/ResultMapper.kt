package handlers

import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * The catch-up step of a session fetch (kind 3, the only kind created): with the program's
 * recording loaded, the provider's session model is fetched and marked as a catch-up session
 * (its catch-up content is that recording), so the session plays it with a catch-up player.
 */
class ResultMapper(val provider: PlaybackSessionProvider, val kind: Int) : Function<Recording, SingleSource<PlaybackSessionModel>> {
    override fun apply(recording: Recording): SingleSource<PlaybackSessionModel> =
        provider.fetchSessionModel().firstOrError().map { model ->
            model.catchupContent = ContentDataMapper.fromRecording(recording, null, true)
            model
        }
}
