package com.symerex.client.connect.core.media.session.authorization

import android.app.Activity
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import checking.PlaybackChecker
import checks.ActivityCheck
import checks.ContextCheck
import checks.ModelCheck
import com.hay.tv.platform.R
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.util.coroutineToObservable
import app.di2.AppComponent
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import mediaparams.MediaParams
import rx.Completable
import rx.Single
import rx.schedulers.Schedulers
import sessionmodel.BaseModuleModel
import streaming.StreamRequest
import toast.ToastUtil

/**
 * To organize the different authorization systems for playback
 */
object SessionPlaybackAuthorizer {

    /**
     * Begins the asynchronous call for server authorization for a new playback session
     *
     * @param appContext            The application context
     * @param authController        To allow for authorization checks
     * @param authorizingSessionModel     The data model associated with the session
     * @param params                The MediaParams data for the session
     * @param manifestUrl           The manifest URL for the session
     * @param mediaSessionController The controller of the media session
     * @return The authorization result.
     */
    suspend fun authorizePlayback(appContext: Context, activity: Activity?,
                                  authController: AuthController,
                                  authorizingSessionModel: BaseModuleModel,
                                  params: MediaParams,
                                  manifestUrl: String,
                                  mediaSessionController: MediaControllerCompat): OfferStatus {

        // When the configuration skips checks, flow goes straight to the stream-manager decision.
        if (!params.playbackConfiguration().skipPlaybackChecks) {

            // An activity is preferred so the activity check can run; with only the app context,
            // just the context and model checks are added.
            val context: Context = activity ?: appContext

            // Suspends until the checks finish; a failing check resumes with its error, which is
            // thrown from this function.
            suspendCoroutine<Unit> { continuation ->
                val checker = PlaybackChecker()
                // Network is required only when the app is not in offline mode.
                checker.requiresNetwork = !AppManager.isOfflineMode()

                val checks = mutableListOf<Completable>()
                if (context is Activity) {
                    checks.add(checker.add(ActivityCheck(context)))
                }
                checks.add(checker.add(ContextCheck(context.applicationContext)))
                checks.add(checker.add(ModelCheck(authorizingSessionModel.contentData)))

                // The checks run on the computation scheduler, so the coroutine is resumed from
                // that thread.
                Completable.d(checks).D(Schedulers.computation()).B(
                    { continuation.resume(Unit) },
                    { throwable -> continuation.resumeWithException(throwable) }
                )
            }
        }

        val config = params.playbackConfiguration()
        // Channel data is read only for live content; for other media types the media-class
        // exclusion never applies.
        val channelData = if (authorizingSessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE)
            authorizingSessionModel.contentData?.channel?.channelData
        else
            null

        val shouldUseStreamManager = run {
            // True only if the app config enables the stream manager, the live channel's media
            // class is not listed in stream_check_disabled_media_classes, and the playback
            // configuration asks for it. A listed class gives false even when useStreamManager is
            // set.
            if ((AppManager.appComponent as AppComponent).appConfig()
                    .shouldUseStreamManager()) {
                val streamCheckDisabledMediaClasses =
                    (AppManager.appComponent as AppComponent).configManager()
                        .getJsonArray("stream_check_disabled_media_classes")
                // NOTE!!! if DISABLED then return false, otherwise return result of params check
                !(channelData != null && AccessibilityTextJoiner.hasText(channelData.media_class) &&
                        (0 until streamCheckDisabledMediaClasses.length())
                            .any { streamCheckDisabledMediaClasses.optString(it) == channelData.media_class })
                        && config.useStreamManager
            } else {
                false
            }
        }

        // Without the stream manager no lease is requested and both offer fields are null.
        if (!shouldUseStreamManager) {
            return OfferStatus(null, null)
        }

        AppLogger.getInstance().i("PLAYBACKSEQUENCE", "acquire stream session")

        val streamLease =
            StreamRequest(
                appContext,
                authController,
                params.mediaId(),
                manifestUrl,
                mediaSessionController)

        return suspendCoroutine { continuation ->
            // Holds the acquired lease so the callback can reach it
            val leaseRef = Ref.ObjectRef<Any?>()
            // The ref is filled only after acquire returns, so a callback made during acquire sees
            // it empty.
            leaseRef.element = StreamSessionManager.acquire(
                params,
                StreamSessionCallback(continuation, leaseRef, mediaSessionController),
                listOf(streamLease))
        }
    }
    /**
     * Begins the client-specific authorization for a new playback session
     *
     * @param appContext            The application context
     * @param activity              The current activity, if any
     * @param authController        To allow for authorization checks for certain clients.
     * @param params                The MediaParams data for the session
     * @param manifestUrl           The manifest URL for the session
     * @param mediaSessionController The controller of the media session
     * @return A Single emitting the authorization result.
     */
    fun authorizePlaybackSingle(appContext: Context, activity: Activity?,
                                authController: AuthController,
                                authorizingSessionModel: BaseModuleModel,
                                params: MediaParams,
                                manifestUrl: String,
                                mediaSessionController: MediaControllerCompat): Single<OfferStatus> {
        // Wraps the suspend version so Rx callers get the same checks and stream-manager decision.
        return coroutineToObservable {
            authorizePlayback(appContext,
                activity,
                authController,
                authorizingSessionModel,
                params,
                manifestUrl,
                mediaSessionController)
        }
    }
}
