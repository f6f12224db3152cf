package handlers

import app.content3.ResponseMapper2
import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * The catch-up step of a session fetch (kind 3, the only kind created): the program's recording, as
 * loaded (a stored one or the airing's catch-up recording, which the store does not hold), becomes
 * the session model as the provider's recording branch builds one (content3.ResponseMapper2 3), marked
 * as a catch-up session (its catch-up content is that recording), so the session plays it with a
 * catch-up player; both carry the recording's program (from the guide), as the provider's recording step's content
 * does (the catch-up player keeps it as its program).
 */
class ResultMapper(val provider: PlaybackSessionProvider, val kind: Int) : Function<Recording, SingleSource<PlaybackSessionModel>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(recording: Recording): SingleSource<PlaybackSessionModel> =
        com.symerex.client.connect.core.AppManager.dependencies.getEpgChannelManager().getProgram(recording.program_id).flatMap { program ->
            (ResponseMapper2(provider, 3).apply(ContentDataMapper.fromRecording(recording, program, true)) as Observable<PlaybackSessionModel>)
                .firstOrError().map { model ->
                    model.catchupContent = ContentDataMapper.fromRecording(recording, program, true)
                    model
                }
        }
}
