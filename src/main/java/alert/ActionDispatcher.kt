/*
 * Packs several unrelated callbacks into one class that holds three untyped values and a selector.
 * Each entry point casts first, second and third to the types it expects, so the caller must build
 * the instance with values that match the callback it will receive, or a ClassCastException is
 * thrown at call time. The recording callback refreshes an episode row, accept handles an ad
 * tracker failure, a delete confirmation, a channel tune or a playback start, and the button
 * listener drives an alert with a Wi-Fi settings option. subscribe plays an audio file and
 * completes.
 */
package alert

import app.adtracking.model.ErrorDetail
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.AsyncPlayer
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.TimingLogger
import android.view.View
import androidx.leanback.widget.Action
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManagerFunction
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.ChannelTuner
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import app.tv.details.EpisodePresenter
import app.di2.AppComponent
import io.reactivex.rxjava3.disposables.Disposable
import functions.Callback
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.harmonic.HarmonicSession
import app.player2.ContentProgress
import app.playback5.PlaybackHelper
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.ObservableEmitter
import navigation.PlaybackRequest
import app.screens.ContentSource
import app.series.EpisodeContent
import app.alerts.MobiMediaSession
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.jvm.internal.Ref
import com.symerex.client.connect.core.epg.fromChannel

/**
 * Shared callback implementation; [kind] selects what [accept] does, the other
 * callbacks each use the captured values directly.
 */
class ActionDispatcher(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : AlertDialogBase.ButtonListener,
    ObservableOnSubscribe<Any>, Consumer2<Any>, RecordingResultCallback {
    /**
     * When z is true the row is rebound and an Action with id 3 is sent to the presenter's action
     * listener. In every case focus then moves to the first visible button, checking the record,
     * primary and watch buttons in that order, and stays where it is if none is visible.
     */
    override fun onResult(i: Int, str: String?, z: Boolean) {
        val episodePresenter: EpisodePresenter = first as EpisodePresenter
        val episodeViewHolder: EpisodePresenter.EpisodeViewHolder = second as EpisodePresenter.EpisodeViewHolder
        val episodeContent: EpisodeContent = third as EpisodeContent
        if (z) {
            episodePresenter.onShowItem(episodeViewHolder, episodeContent)
            episodePresenter.onBindViewHolder(episodeViewHolder, episodeContent)
            // While the holder's highlight disposable is set and not yet disposed, the rebound row
            // shows only the status icon, with the right icon and action container hidden.
            val disposable: Disposable? = episodeViewHolder.highlightHelper.disposable
            if (disposable != null && !disposable.isDisposed()) {
                episodeViewHolder.rightIcon.setVisibility(View.GONE)
                episodeViewHolder.actionContainer.setVisibility(View.GONE)
                episodeViewHolder.statusIcon.setVisibility(View.VISIBLE)
            }
            val action = Action(3L)
            // The !! throws if the episode has no content data, so a successful result requires it
            // to be present.
            val data: ContentData = episodeContent.getContentData()!!
            episodePresenter.actionListener.onActionClicked(action, data, episodeContent.resolveLinked)
        }
        if (episodeViewHolder.recordButton.visibility == View.VISIBLE) {
            episodeViewHolder.recordButton.requestFocus()
        } else if (episodeViewHolder.primaryButton.visibility == View.VISIBLE) {
            episodeViewHolder.primaryButton.requestFocus()
        } else if (episodeViewHolder.watchButton.visibility == View.VISIBLE) {
            episodeViewHolder.watchButton.requestFocus()
        }
    }

    override fun accept(obj: Any) {
        when (kind) {
            2 -> {
                // obj is the failure. It is logged, sent to the session's ad tracker as a
                // one-element list (skipped when adTracker is null), then reported to the session
                // itself together with its manifest URL.
                val exc: Throwable = obj as Throwable
                val harmonicSession = first as HarmonicSession
                AppLogger.getInstance()
                    .error("k", "Failed to prepare Harmonic ad tracker for " + (second as String?) + " " + exc.message)
                // The text joins the class and message, e.g. an IOException with message "timeout"
                // gives "class java.io.IOException::timeout", and a null message ends in "::null".
                val errorDetail = ErrorDetail(-1, exc.javaClass.toString() + "::" + exc.message, third as String)
                val errorDetailList: MutableList<ErrorDetail> = ArrayList()
                errorDetailList.add(errorDetail)
                harmonicSession.adTracker?.reportErrors(errorDetailList)
                harmonicSession.reportError(
                    2147549184L,
                    exc.javaClass.toString() + "::" + exc.message,
                    harmonicSession.manifestUrl,
                    true
                )
            }
            5 -> {
                // obj is the callback handed to the delete listener, which runs it together with
                // the recording callback when the dialog is answered.
                val positiveButtonCallback = obj as Callback
                val recordingActions = first as RecordingActionBase
                val seriesTitle = second as String?
                val recordActionCallback = third as RecordingResultCallback
                // The series title and the {SERIES_TITLE} placeholder are paired for
                // formatWithReplacements to build the message text.
                val map = ImmutableMap.of(seriesTitle, "{SERIES_TITLE}")
                val message = recordingActions.strings.formatWithReplacements(2132018455, map)
                val builder = recordingActions.createAlertBuilder(recordActionCallback)
                builder.titleResId = 2132018456
                builder.message = message
                builder.setButtons(2132018784, -1, 2132018783)
                builder.warning = true
                builder.analyticsTag = "Alert/Recording - Permanent Delete"
                builder.buttonListener = recordingActions.createDeleteListener(positiveButtonCallback, recordActionCallback)
                // The dialog is not cancelable, so it can only be closed through its buttons.
                builder.cancelable = false
                builder.show()
            }
            6 -> {
                // obj is the loaded program. If its id equals the current content's id, the
                // channel is played directly through a PlaybackHelper; otherwise the tuner is
                // asked to tune to channelId.
                val data = obj as ProgramData
                val channelTuner = first as ChannelTuner
                val equals = (second as ContentData).contentId.equals(data.id)
                val channelId = third as String?
                if (equals) {
                    val channel: Channel? =
                        AppManager.dependencies.getEpgRepository().getChannel(channelId)
                    // An unknown channel id leaves nothing to play, and the call then does
                    // nothing.
                    if (channel != null) {
                        val channelData = ContentDataMapper.fromChannel(channel)
                        val helper = PlaybackHelper(channelTuner.contentSource, channelTuner.controller)
                        val progress = ContentProgress(channelData)
                        progress.enabled = false
                        helper.startPlayback(progress)
                    }
                } else {
                    channelTuner.tuneToChannel(channelId)
                }
            }
            else -> {
                // Every kind other than 2, 5 and 6 lands here and starts playback of obj, the
                // content that was fetched for the request.
                val contentData = obj as ContentData
                val playbackRequest = first as PlaybackRequest
                val hasProfile = StringUtils.isNotEmpty(playbackRequest.content.profileId)
                val localContentData = playbackRequest.content
                // The request's profile id replaces the one on the fetched content only when it is
                // non-empty, so an empty id never overwrites one that is already set.
                if (hasProfile) {
                    contentData.profileId = localContentData.profileId
                }
                val controllerFragment = second as TvControllerFragment
                controllerFragment.hideProgress()
                AppLogger.getInstance().debug("b", "Attempting to play " + localContentData)
                val source = third as ContentSource
                val helper = PlaybackHelper(source, controllerFragment)
                helper.reporter = CallbackAdapter(source, 10)
                val progress = ContentProgress(contentData)
                // The resume path starts at position 0, marks the progress ready and sets ended
                // for live events and linear channels. The other path keeps the request's started
                // flag, allows seeking only for seekable unrestricted content and attaches a
                // timing logger.
                if (playbackRequest.resume) {
                    progress.resumePosition = 0L
                    progress.ended = contentData.isLiveEvent() || contentData.isLinearChannel()
                    progress.seeking = contentData.isSeekable()
                    progress.enabled = false
                    progress.ready = true
                } else {
                    progress.started = playbackRequest.started
                    progress.seeking = contentData.isSeekable() && !contentData.isRestricted()
                    progress.timer = TimingLogger("PlaybackStartTime", "Content profiling")
                    if (playbackRequest.restart) {
                        progress.resumePosition = 0L
                    }
                }
                val failed = playbackRequest.failed
                // failed is copied only when true, so a false request leaves the default of
                // ContentProgress unchanged.
                if (failed) {
                    progress.failed = failed
                }
                helper.startPlayback(progress)
            }
        }
    }

    /**
     * Values other than DialogInterface's BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are
     * ignored.
     */
    override fun onButtonClick(i: Int) {
        // The alert is held through a Ref, so setting element to null here is seen by every holder
        // of the same Ref.
        @Suppress("UNCHECKED_CAST")
        val alertRef = first as Ref.ObjectRef<AlertPresenter.NonDismissableAlert?>
        val alertPresenter = second as AlertPresenter
        val profileManagerFunction = third as ProfileManagerFunction
        when (i) {
            DialogInterface.BUTTON_NEUTRAL -> {
                // Dismisses and forgets the alert, then hands the presenter's dismiss callback to
                // the profile function.
                alertRef.element?.dialog?.dismiss()
                alertRef.element = null
                profileManagerFunction.invoke(alertPresenter.dismissCallback)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // Leaves the alert open and opens Wi-Fi settings from the current activity.
                // Nothing happens if there is no current activity.
                val currentActivity: Activity? = AppManager.appLifecycle.currentActivity
                if (currentActivity != null) {
                    currentActivity.startActivityForResult(Intent("android.settings.WIFI_SETTINGS"), 0)
                }
            }
            else -> if (i == DialogInterface.BUTTON_POSITIVE) {
                // After dismissing, an error alert is shown with a kind 0 DeferredTask2, which can
                // show this alert again with the same profile function and completion.
                alertRef.element?.dialog?.dismiss()
                alertRef.element = null
                val completion = alertPresenter.dismissCallback
                ErrorAlertPresenter().showErrorAlert(null, "", DeferredTask2(alertPresenter, profileManagerFunction, completion, 0))
            }
        }
    }

    /**
     * AsyncPlayer queues the sound and plays it on its own thread, so onComplete fires right after
     * play is requested, not when the audio ends.
     */
    override fun subscribe(singleEmitter: ObservableEmitter<Any>) {
        val player: AsyncPlayer = (first as MobiMediaSession).asyncPlayer
        val context: Context = second as Context
        val file: File = third as File
        // API 23 and later pass media and speech AudioAttributes. Older versions use the
        // stream-type overload with 3, which is AudioManager.STREAM_MUSIC. Neither call loops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val uri: Uri = Uri.fromFile(file)
            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            player.play(context, uri, false, audioAttributes)
        } else {
            player.play(context, Uri.fromFile(file), false, 3)
        }
        singleEmitter.onComplete()
    }
}
