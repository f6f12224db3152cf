package content

import app.content3.ContentMapper
import app.content3.ResponseMapper
import app.content3.ResponseMapper2
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Single

/**
 * The phone player's content-to-playback resolution: what a tapped item (a shared ref with several
 * sources, a program, a recording, a VOD) plays as. The steps are the content3 mappers' resolver
 * arms: ContentMapper kind 3 picks the one playable asset of a shared ref, ResponseMapper kind 4
 * plays a recording in place of a program the filter will not play, ResponseMapper kind 3 checks a
 * recording against its channel's blackout, ResponseMapper2 kind 5 checks a catch-up recording.
 * Each failure is a [PlaybackResolverException] whose code the playback flows show.
 */
object ContentPlayback {

    /**
     * The one playable item for [content]. A shared ref is loaded by its ref first when its
     * assets are not there yet ([includeHpt] goes to the shared-ref details request, as
     * [ContentRefUtils.fetchContentByRef] takes it), then resolved to its single playable asset;
     * the result may give way to its recording. Other content goes straight to that last step.
     */
    @JvmStatic
    fun getContentMultipleUrlsForPlayback(content: ContentData, includeHpt: Boolean): Single<ContentData> {
        val resolved: Single<ContentData> = if (isSharedRef(content)) {
            ContentRefUtils.fetchContentByRef(content.id, "shared_ref", content, includeHpt, null)
                .map { sharedRef -> ContentMapper(3).apply(sharedRef) as ContentData }
        } else {
            Single.just(content)
        }
        @Suppress("UNCHECKED_CAST")
        return resolved.flatMap { item -> ResponseMapper(4).apply(item) as Single<ContentData> }
    }

    /**
     * [content] resolved as [getContentMultipleUrlsForPlayback] does, to be played from its start.
     * A program plays from its catch-up recording: one with neither catch-up nor start-over
     * enabled, or whose catch-up recording is missing or in error, fails with code 5. Other items
     * (VOD, recordings) start from the beginning as they are.
     */
    @JvmStatic
    fun startOverContent(content: ContentData, includeHpt: Boolean): Single<ContentData> =
        getContentMultipleUrlsForPlayback(content, includeHpt).flatMap { item ->
            val program = item.program
            if (item.type != ContentData.Type.PROGRAM || program == null) {
                Single.just(item)
            } else if (!program.is_catchup_enabled && !program.is_startover_enabled) {
                Single.error(PlaybackResolverException(5, item))
            } else {
                RecordingUtils.fetchCatchupDetails(program.id).map { result ->
                    // kind 5 throws code 5 unless the result holds a recording not in error
                    ResponseMapper2(item, 5).apply(result)
                    ContentDataMapper.fromRecording((result as Result2.Success<Recording>).value, program, true)
                }
            }
        }

    /**
     * The recording of [content]'s program as the item to play, once its channel's blackout
     * window over the recording is checked (code 7 when blacked out). A program without a local
     * recording has nothing to play in its place and fails with code 9.
     */
    @JvmStatic
    fun getRecordingForPlayback(content: ContentData): Single<ContentData> {
        val program = content.program
        val recording = program?.let { RecordingUtils.getRecordingForProgram(it.id) }
            ?: return Single.error(PlaybackResolverException(9, content))
        val recorded: Result2<ContentData> = Result2.Success(ContentDataMapper.fromRecording(recording, program, false))
        @Suppress("UNCHECKED_CAST")
        return (ResponseMapper(3).apply(recorded) as Single<ContentData>)
    }

    private fun isSharedRef(content: ContentData): Boolean =
        "shared_ref".equals(content.refType, ignoreCase = true) ||
            content.type == ContentData.Type.SHARED_REF || content.type == ContentData.Type.SHARED_REF_SEARCH_HIT
}
