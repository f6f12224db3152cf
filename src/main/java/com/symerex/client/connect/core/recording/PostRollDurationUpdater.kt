/*
 * Reacts to a chosen post-roll duration by building an update query and handing it to the owner's
 * executeAction, and also serves as the error consumer for that work. onSelected takes one of two
 * paths. If the content's series has a scheduled recording, it changes that series recording and
 * uses a RecordingToastAction; otherwise it updates the single program or recording with a
 * RecordingDelayAction. accept first dismisses progress, then handles missing channels and
 * required subscriptions itself and passes any other error to the owner. Both methods run inside
 * owner.run, so the owner's presenter and helpers are in scope.
 */
package com.symerex.client.connect.core.recording

import actions.RecordingErrorAction
import alerts.SubscriptionAlertAction
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.AlertHelper
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.recording.RecordingActionBase as RecordingPresenter

/**
 * Updates the post roll duration of a recording or series recording on the backend and shows
 * a message once the duration is updated.
 *
 * As a consumer it handles a throwable raised during this operation.
 *
 * @see SimpleException
 * @see ErrorType.SUBSCRIPTION_REQUIRED_ERROR
 */
class PostRollDurationUpdater(
    val owner: RecordingActionHandler,
    val contentData: ContentData,
    val callback: RecordingResultCallback
) : PostRollSelectionListener, Consumer<Throwable> {

    /**
     * Same as the primary constructor with callback and contentData swapped, so callers can pass
     * the two in either order.
     */
    constructor(
        owner: RecordingActionHandler,
        callback: RecordingResultCallback,
        contentData: ContentData
    ) : this(owner, contentData, callback)

    override fun onSelected(postRollDuration: Int) {
        owner.run {
            val data = contentData
            // series content: update the post roll duration on the series recording
            if (RecordingUtils.hasScheduledRecordingOnChannel(data.seriesId, null)) {
                val seriesId = data.seriesId
                // The Elvis throws IllegalStateException to the caller of onSelected when the
                // series check passed but no series recording is found for that id.
                val seriesRecording = RecordingManager.getSeriesRecording(seriesId)
                    ?: throw IllegalStateException("No Existing Series Recording for series: $seriesId")
                // The duration is set on the fetched series recording before it is passed to
                // RecordingManager.deleteSeriesRecording, so the object given to the query already
                // carries the new value.
                seriesRecording.postRollDuration = postRollDuration
                val query = RecordingManager.deleteSeriesRecording(data.id, seriesRecording)
                // presenter!! throws if the owner has no presenter at this point, whereas accept
                // silently skips on a null presenter.
                val view = presenter!!
                executeAction(
                    data, query, delayDuration = RecordingToastAction(
                        postRollDuration, data, view
                    ), callback = callback
                )
            } else {
                // The duration is sent as its decimal string, so 5 becomes "5".
                val resource = postRollDuration.toString()
                val programData = data.programData
                val recording = data.recording
                // Program data takes precedence when both it and a recording exist. With neither,
                // the query is a Completable that fails with IllegalArgumentException once
                // subscribed, so the failure travels through executeAction instead of being thrown
                // here.
                val query = when {
                    programData != null -> RecordingManager.performProgramRecording(
                        programData, resource, "update"
                    )
                    recording != null -> RecordingManager.executeRecording(
                        recording, resource, "update"
                    )
                    else -> Completable.error(IllegalArgumentException("Can not perform Update Recording Operation"))
                }
                val view = presenter!!
                executeAction(
                    data, query, delayDuration = RecordingDelayAction(postRollDuration, view),
                    callback = callback
                )
            }
        }
    }

    override fun accept(throwable: Throwable) {
        owner.run {
            // When the owner has no presenter, nothing is shown and the error is dropped.
            presenter?.let {
                it.dismissProgress()
                // Branches are tried in order; any other throwable, including other
                // SimpleException types, goes to the owner's handleError with a
                // RecordingCallbackRunnable and a RecordingErrorAction built on the same owner and
                // callback.
                when {
                    throwable is SimpleException && throwable.errorType == ErrorType.CHANNELS_NOT_FOUND_ERROR -> {
                        // the channels were removed from the lineup, so the content can not be recorded
                        val alertMessage = it.dictionary.getString(
                            R.string.no_channels_loaded_rec_error
                        )
                        ToastHelper.show(it.context, alertMessage, ToastHelper.Duration.LONG)
                        RecordingPresenter.notifyChannelRemoved(callback)
                    }
                    // Subscription errors show the subscription-required alert for the same
                    // content instead of going through the generic error handling.
                    throwable is SimpleException && throwable.errorType == ErrorType.SUBSCRIPTION_REQUIRED_ERROR -> {
                        val alertParams = SubscriptionAlertAction(8, it, callback)
                        AlertHelper.showSubscriptionRequired(contentData, it.context, alertParams)
                    }
                    else -> handleError(throwable,
                        RecordingCallbackRunnable(
                            this@run,
                            contentData,
                            callback,
                            1
                        ),
                        RecordingErrorAction(3, this@run, callback),
                        null
                    )
                }
            }
        }
    }
}
