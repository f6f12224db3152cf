/*
 * Turns results from the recording, start-over, pre-playback and parental-check streams into UI
 * and login steps, with the kind fixed at construction choosing how accept reads its item. Kind 2
 * handles a series recording error, 3 a replay type for the start-over snackbar, 4 a pre-playback
 * check error, and any other kind a Boolean allow result for the phone player. onDispatch opens a
 * PIN dialog that reports through the given emitter, and onLogin starts profile init and fetch.
 * The four constructor values are read-only, so each instance stays bound to one branch and one
 * set of collaborators.
 */
package app.playback4

import app.dispatch2.ActionRunnable
import app.dispatch2.DispatchCallback
import app.dispatch2.LoginCallback
import com.symerex.client.connect.core.login.LoginListener
import io.reactivex.rxjava3.core.SingleEmitter as SuccessCallback
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.playback.PlaybackSessionModel
import app.media.session3.PlaybackSession
import app.nav.ClickHandler
import app.screens.ContentSource
import app.overlay.InfoOverlayManager
import app.pin.PinChallengeDialog
import app.pinflow.PinResultListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.runInitAndFetchProfiles
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.core.recording.PerformLoginAction
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingErrorHandler2
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.StartOverController
import com.symerex.client.connect.tv.BrowseController as TvContentSource
import com.symerex.client.util.StringUtils
import navigation.ContentNavigator
import navigation.PlaybackRequest
import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.view.View

/**
 * One class serves three callback interfaces. `kind` picks the branch in accept, and the types of
 * owner, value and extra depend on that branch. A mismatched type throws ClassCastException at the
 * cast.
 */
class PlaybackHandler(val owner: Any?, val value: Any?, val extra: Any?, val kind: Int) : DispatchCallback, Consumer2<Any>, LoginCallback, rx.functions.Action1<Any> {

    /**
     * The when picks a branch by kind alone and never checks the item's own type, so a stream of
     * the wrong element type fails at the first cast.
     */
    override fun accept(item: Any) {
        when (kind) {
            // Kind 2: item is the recording error, owner the RecordingActionHandler, value the
            // SeriesRecordingTask and extra the RecordingResultCallback.
            2 -> {
                val throwable = item as Throwable
                val handler = owner as RecordingActionHandler
                // Loading is hidden before the error is handled; a null presenter throws here,
                // before any callback runs.
                handler.presenter!!.hideLoading()
                val presenter = handler.presenter
                val resultCallback = extra as RecordingResultCallback
                val task = value as SeriesRecordingTask
                // PerformLoginAction, built with kind 2, carries the handler, task and callback
                // into the error handler together with the presenter's dictionary.
                val loginAction = PerformLoginAction(handler, task, resultCallback, 2)
                RecordingErrorHandler2(throwable, loginAction, null, presenter!!.dictionary, null).handleError()
                // The callback gets code 4, an empty message and false as soon as handleError
                // returns, whatever the error was.
                resultCallback.onResult(4, "", false)
            }
            // Kind 3: owner is the ReplayObserver whose controller owns the snackbar, value the
            // option model and extra the session model that stores it.
            3 -> {
                val type = item as StartOverPlaybackOptionModel.ReplayType
                val controller = (owner as StartOverController.ReplayObserver).controller
                val model = value as StartOverPlaybackOptionModel
                val hasOptions = StringUtils.isNotEmpty(model.replayOptions as List<*>)
                val sessionModel = extra as PlaybackSessionModel
                // Only a model with non-empty replayOptions is kept on the session.
                if (hasOptions) {
                    sessionModel.startOverOption = model
                    val active = AppManager.dependencies.get().isActive()
                    // The snackbar shows only when every check passes: the user is in home, a
                    // start-over is still pending, the dependencies are not active, the provider
                    // is not busy, wasPlaying is false and the type is START_OVER. If any one
                    // check fails, the option stays stored but nothing is shown.
                    if (!ClientUtils.isUserOutOfHome() && controller.pendingStartOver && !active && !AppManager.dependencyProvider.get().isBusy() && !controller.wasPlaying && type == StartOverPlaybackOptionModel.ReplayType.START_OVER) {
                        val clickHandler = ClickHandler(4, controller, model)
                        val snackBar = controller.snackBar
                        val view: View = snackBar.findViewById<AnimatedButton>(R.id.status_snackbar_start_over_button)
                        view.setOnClickListener(clickHandler)
                        // Visibility is set before requestFocus because a view that is not visible
                        // cannot take focus.
                        snackBar.visibility = View.VISIBLE
                        view.requestFocus()
                        snackBar.postDelayed(ActionRunnable(snackBar, 24), 3000L)
                        // Clearing pendingStartOver stops later replay types for this controller
                        // from showing the snackbar again until the flag is set back.
                        controller.pendingStartOver = false
                    }
                } else {
                    // With no replay options, any option left from earlier content is dropped.
                    sessionModel.startOverOption = null
                }
            }
            // Kind 4: owner is the PlaybackRequest, value the LoginController and extra the browse
            // source. Every error is logged, but only a PlaybackException leads to further action.
            4 -> {
                val throwable = item as Throwable
                AppLogger.get().error("b", "Error while performing pre playback check {}", throwable.message)
                if ((throwable is PlaybackException)) {
                    if ((throwable).getErrorCode() == 1) {
                        // For error code 1, the request is stored in
                        // ContentNavigator.pendingRequest before tryToLogin is called.
                        ContentNavigator.pendingRequest = owner as PlaybackRequest
                        (value as LoginController).tryToLogin()
                    } else {
                        // Any other code shows a media alert on the browse source's host; extra
                        // must be a ContentSource that is also a TvContentSource.
                        MediaErrorUtils.showMediaAlert(((extra as ContentSource) as TvContentSource).host, throwable)
                    }
                }
            }
            else -> {
                // Default branch: item is the Boolean result, owner the MobilePlaybackFragment,
                // value an optional PlaybackSession and extra the ContentData being checked.
                val allowed = item as Boolean
                val fragment = owner as MobilePlaybackFragment
                // value may be null; when it is present, its controller's checkCompleted is set
                // for both outcomes, before the result is read.
                val session = value as PlaybackSession?
                session?.let { session.playbackController.checkCompleted = true }
                if (allowed) {
                    val sessionModel = fragment.sessionModel()
                    val data = extra as ContentData
                    // The status text is copied from the content only when playback is allowed.
                    sessionModel.statusText = data.status
                    // With catch-up available, playback starts at position 0 instead of the
                    // default play(); that catch-up playback starts with this content unlocked.
                    if (MediaErrorUtils.isCatchupAvailable(data, fragment.sessionHandle?.session)) {
                        // The id is stored before playFrom(0L) is called.
                        com.symerex.client.connect.mobile.playback.PlaybackLauncher.pendingContentId = data.id
                        fragment.playback.controller().playFrom(0L)
                    } else {
                        fragment.playback.controller().play()
                    }
                } else {
                    // A denied check starts neither play path; the fragment's onCheckFailed takes
                    // over.
                    fragment.onCheckFailed()
                }
            }
        }
    }

    /**
     * Wraps the emitter in a PinResultListener and shows a PIN dialog through InfoOverlayManager.
     * If an info overlay is already showing, the method returns without signaling the emitter.
     */
    override fun onDispatch(callback: SuccessCallback<Any>) {
        val overlayManager = InfoOverlayManager.instance
        val listener = PinResultListener(callback)
        val showing = overlayManager.isInfoShowing()
        if (!showing) {
            // value must be the Activity that owns the dialog and extra the content rating String;
            // both casts run only when the dialog is about to be shown.
            val mActivity = value as Activity

            val mPinDialog = PinChallengeDialog(mActivity)
            mPinDialog!!.setOwnerActivity(mActivity)

            // The listener is attached before show, so the emitter is wired in before the dialog
            // appears.
            mPinDialog!!.ownerDialog =listener
            mPinDialog!!.contentRating =extra as String
            overlayManager.show(mPinDialog)
        }
    }


    /**
     * owner must be the ProfileManager, value a Context and extra the profile name; the login
     * listener passes straight through to runInitAndFetchProfiles.
     */
    override fun onLogin(listener: LoginListener) {
        val profileName = extra as String
        runInitAndFetchProfiles(owner as ProfileManager, value as Context, profileName, listener)
    }


    /** The phone player's parental check result ([kind] first, as MobilePlaybackFragment names it). */
    constructor(kind: Int, owner: Any?, value: Any?, extra: Any?) : this(owner, value, extra, kind)

    /** The same as [accept], for RxJava 1 streams. */
    override fun call(item: Any) = accept(item)
}
