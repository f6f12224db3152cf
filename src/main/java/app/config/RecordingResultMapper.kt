package app.config

import app.playback.PlaybackSessionModel
import app.playback.PlaybackSessionProvider
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.fromChannel
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function

/**
 * The session model of a catch-up playback: the requested channel, with the program's recording as
 * the catch-up content, of the request's media type. app.dispatch4.ResultMapper kind 3 (after the
 * catch-up details are fetched) is its only user.
 */
class RecordingResultMapper(private val provider: PlaybackSessionProvider, private val recording: Recording) :
    Function<Channel, PlaybackSessionModel> {

    override fun apply(channel: Channel): PlaybackSessionModel = PlaybackSessionModel().apply {
        channelContent = ContentDataMapper.fromChannel(channel)
        catchupContent = ContentDataMapper.fromRecording(recording, null, true)
        mediaType = provider.request.mediaType
    }
}
