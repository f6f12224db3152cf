/*
 * Routes several RxJava and dialog callbacks through one class. Each callback reads owner, payload
 * and context as different types, and `kind` picks the branch only in the one-argument `accept`.
 * The two-argument `accept` acts as a generator step: each call loads episodes for one list, emits
 * the batch and advances a shared cursor. `onButtonClick` answers the recording login dialog,
 * `subscribe` hands its emitter to the user login flow, and the one-argument `accept` turns
 * playback, recording or resolver errors into alerts, error handling or a new playback request.
 */
package app.playback5

import alert.AlertDialogBase
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.player2.ContentProgress
import app.playflow.PlaybackFlowRequest
import app.playflow.PlaybackRequestSender
import app.recording.series.ManageRecordingsFragment2
import app.recording.series.RecordingActions
import app.screens.ContentSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException
import com.symerex.client.connect.core.recording.PerformLoginAction
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingActionRunnable
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.ScheduledEpisodeLoader
import com.symerex.client.connect.mobile.login.LoginFragment
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.core.Emitter
import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

class ActionDispatcher : Consumer<Any>, BiConsumer<Any, Any>, io.reactivex.rxjava3.core.ObservableOnSubscribe<Any>, AlertDialogBase.ButtonListener {
    /**
     * Only the one-argument `accept` reads this; the other callbacks ignore it.
     */
    val kind: Int
    /**
     * These three are stored untyped and cast where they are used, so a wrong type fails with
     * ClassCastException only when that callback runs.
     */
    val owner: Any?
    val context: Any?
    val payload: Any?

    constructor(
            owner: Any?,
            payload: Any?,
            context: Any?,
            kind: Int,
    ) {
        this.owner   = owner
        this.kind    = kind
        this.payload = payload
        this.context = context
    }

    /**
     * Works with a shared cursor, so successive calls walk the lists in order. Example: with three
     * lists and the cursor at 0, calls emit batches for lists 0, 1 and 2, and the third call
     * raises the cursor to 3 and completes. An empty list of items fails on the first index,
     * before anything is emitted.
     */
    override fun accept(t1: Any, t2: Any) {
        val emitter  = t2 as Emitter<Any?>
        val items    = this.owner  as ArrayList<*>
        val cursor   = this.payload as Ref.IntRef
        val loader   = this.context  as ScheduledEpisodeLoader
        // `blockingGet` holds this thread until the loader's Single finishes, and any error it
        // carries is thrown out of `accept`.
        val batch = loader.loadEpisodes(items[cursor.element] as List<*>)
                .blockingGet()
        emitter.onNext(batch)
        // The cursor advances only after the emit, so the next call reads the next list.
        cursor.element++
        if (cursor.element >= items.size || cursor.element == Int.MAX_VALUE) {
            emitter.onComplete()
        }
    }

    /**
     * Positive runs the login action and logs any failure without rethrowing it. Negative reports
     * a cancel and opens the recordings screen, and neutral only reports the cancel. Any other id
     * does nothing.
     */
    override fun onButtonClick(id: Int) {
        // This cast runs for every button id, including neutral, which never uses the result.
        val actions = owner as RecordingActions
        when (id) {
            DialogInterface.BUTTON_POSITIVE -> {
                val loginAction = payload as PerformLoginAction
                try {
                    loginAction.run()
                } catch (e: Throwable) {
                    AppLogger.getInstance().error("TVRecordingActionPresenter",
                            "Error while continue:" + e.message)
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                val callback = context as RecordingResultCallback
                RecordingActionBase.notifyCancelled(callback)
                (actions.navigator as BrowseController)
                       .openFragment(ManageRecordingsFragment2(), true)
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                val callback = context as RecordingResultCallback
                RecordingActionBase.notifyCancelled(callback)
            }
        }
    }

    /**
     * The Observable emits whatever the login flow pushes into this emitter, using payload as a
     * String and context as the intention.
     */
    override fun subscribe(request: io.reactivex.rxjava3.core.ObservableEmitter<Any>) {
        val intention = context as String
        LoginFragment.startUserLogin(
                owner as LoginFragment,
                payload as String,
                intention,
                request
        )
    }

    /**
     * Kind 0 handles playback start errors, kind 1 handles recording errors, and every other kind
     * treats err as a resolver redirect.
     */
    override fun accept(err: Any) {
        err as Throwable
        when (this.kind) {
            0 ->  {
                val playbackContent = payload
                val streamingSession = owner as PlaybackHelper
                if (err is PlaybackException) {
                    // Despite its name, the flag starts from `inHome` and stays true only for
                    // error code 15 on content that is not marked failed. Example: inHome true,
                    // code 15 and failed false give true, while inHome false gives false without
                    // checking the code.
                    var isLive = streamingSession.playbackRequest.inHome
                    if (isLive) {
                        isLive = err.getErrorCode() == 15 && !((playbackContent as ContentProgress).failed)
                    }
                    if (isLive) {
                        val exception = Throwable("Cannot play In-Home specific content while traveling.")
                        // In that case the travel reason is attached as the cause when err can
                        // still take one, and the alert is shown.
                        try {
                            // `initCause` throws IllegalStateException when err already has a
                            // cause, and the message is then kept as a suppressed exception
                            // instead.
                            err.initCause(exception)
                        } catch (e: IllegalStateException) {
                            err.addSuppressed(exception)
                        }
                        // Both branches show the same alert. Only the attached travel message
                        // differs.
                        MediaErrorUtils.showMediaAlert((context as FragmentActivity), err)
                    } else {
                        MediaErrorUtils.showMediaAlert((context as FragmentActivity), err)
                    }
                } else {
                    // Errors other than PlaybackException are logged and passed to the helper's
                    // error display, using their `toString` text.
                    AppLogger.getInstance().error("NET003DEBUG",
                            "exception in startPlayback (possibly getting uri to startPlayback): {}", err
                    )
                    streamingSession.showError(err.toString(), err)
                }
            }
            1 -> {
                val handler  = owner  as RecordingActionHandler
                val content  = payload as ContentData
                val callback = context as RecordingResultCallback
                // The retry runnable and the task are both built with kind 1 and share this
                // handler and callback.
                handler.handleRecordingError(
                        err,
                        RecordingActionRunnable(
                                1,
                                content,
                                callback,
                                handler
                        ),
                        PlaybackTask(1, handler, callback),
                        null
                )
            }

            else -> {
                // err must be a PlaybackResolverException here, or the cast below fails after the
                // progress indicator has already been hidden.
                val fragment = owner as TvControllerFragment

                fragment.hideProgress()
                val requestContent = (context as PlaybackFlowRequest).content
                val offerings  = err as PlaybackResolverException
                val resolverForm = offerings.contentData()
                // A non-empty provider id from the original request replaces the one in the
                // resolver's content data. An empty one leaves it as it was.
                if (StringUtils.isNotEmpty(requestContent.providerId)) {
                    resolverForm.providerId = requestContent.providerId
                }

                val sender = PlaybackRequestSender()
                val source = payload as ContentSource
                sender.source = source
                // The rebuilt exception carries the same uri with the updated content data, and it
                // is used only for the log and the send.
                val resolverException = PlaybackResolverException(offerings.uri(), resolverForm)
                AppLogger.getInstance().debug("NET003DEBUG",
                        "TVPlaybackFlowController PlaybackResolverException: {}, {}",
                        resolverException.uri(),
                        resolverException.contentData())
                // The payload must be both a ContentSource and a BrowseController, since its
                // request context is read through the second cast.
                sender.send(
                        (source as BrowseController).requestContext,
                        resolverException.uri(),
                        resolverException.contentData()
                )
            }
        }
    }

}
