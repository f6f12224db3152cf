package app.dispatch4

import android.view.View
import com.symerex.client.connect.core.postroll.PostRollBinder
import com.symerex.client.connect.core.recording.ProgressiveRecordingRepository
import com.symerex.client.connect.core.recording.RecordingResultCallback
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Steps chosen by [kind]. Kind 8: the page generator of ProgressiveLoadAction (Flowable.generate): each
 * call asks the v5.3 recordings list of [target] (a ProgressiveRecordingRepository) for the page at the
 * cursor the state holds (a ProgressiveRecordingRepository.ProgramHolder, no cursor for the first page),
 * emits that page's recordings, counts it in [arg] (a Ref.IntRef) and completes after the last page.
 * Kind 9: the error consumer of MediaResumer.resume: the resume type could not be worked out, so
 * [target] (the MediaResumer) falls back to the last watched channel; [arg] is the content's channel id.
 * Kind 11: the post-roll's record button result ([target] the PostRollViewHolder, [arg] its PostrollModel):
 * once the action on the watched recording succeeded, the button has nothing left to act on and goes.
 */
class MultiCallback(private val kind: Int, private val target: Any?, private val arg: Any?) : BiConsumer<Any, Emitter<Any>>,
    Consumer<Throwable>, RecordingResultCallback {

    override fun accept(error: Throwable) {
        when (kind) {
            9 -> (target as com.symerex.client.connect.tv.MediaResumer).onChannelLookupFailed(arg as String?, -1L, error)
            else -> throw IllegalStateException("MultiCallback kind $kind is no error consumer")
        }
    }

    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        when (kind) {
            11 -> {
                val vh = target as PostRollBinder.PostRollViewHolder
                if (subscriptionSuccess) {
                    vh.recordButton.visibility = View.GONE
                }
            }
            else -> throw IllegalStateException("MultiCallback kind $kind has no recording result")
        }
    }

    override fun accept(state: Any, emitter: Emitter<Any>) {
        when (kind) {
            8 -> {
                val cursor = state as ProgressiveRecordingRepository.ProgramHolder
                val repository = target as ProgressiveRecordingRepository
                val api = repository.api
                val page = api.guideApi.getRecordingsSummary(
                    api.authController.bearerToken, api.profileManager.activeProfileId, PAGE_SIZE, cursor.programId
                ).blockingFirst()
                (arg as Ref.IntRef).element++
                emitter.onNext(page.recording.orEmpty())
                val next = page.nextPageCursor
                if (next.isNullOrEmpty()) {
                    emitter.onComplete()
                } else {
                    cursor.programId = next
                }
            }
            else -> throw IllegalStateException("MultiCallback kind $kind has no step")
        }
    }

    companion object {
        /** Recordings asked per page. */
        const val PAGE_SIZE = 50
    }
}
