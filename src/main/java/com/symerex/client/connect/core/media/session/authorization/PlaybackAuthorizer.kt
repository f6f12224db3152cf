package com.symerex.client.connect.core.media.session.authorization

import android.app.Activity
import android.content.Context
import android.support.v4.media.session.MediaControllerCompat
import app.media3.PlaybackParams
import app.playback.PlaybackSessionModel
import app.player2.BasePlayer
import app.streamsession.StreamSession
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.ChannelLookup
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.authorization.PlaybackException
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.core.Single

/**
 * Authorizes a session3 playback before its player is made (the session3 form of
 * SessionPlaybackAuthorizer): the session's own checks, then, where the profile has the stream
 * limit check on and the media class is not exempt, the stream sessions are acquired through a
 * StreamSessionManager. The result carries that manager (null without stream sessions) and the
 * session key the service gave.
 */
object PlaybackAuthorizer {
    private const val TAG = "PLAYBACKSEQUENCE"

    /** Code of a failed authorization check: the activity is gone (7), no network (8), nothing to play (9). */
    const val ERROR_ACTIVITY = 7
    const val ERROR_NETWORK = 8
    const val ERROR_CONTENT = 9
    /** A stream session could not be acquired; the service's code is the detailed code. */
    const val ERROR_STREAM = 19

    @JvmStatic
    fun authorize(appContext: Context, activity: Activity?, authController: AuthController,
                  sessionModel: PlaybackSessionModel, params: PlaybackParams, manifestUrl: String,
                  mediaController: MediaControllerCompat): Single<AuthorizationResult> = Single.create { emitter ->
        val failedCheck = when {
            activity != null && (activity.isFinishing || activity.isDestroyed) -> ERROR_ACTIVITY
            !DefaultOptions.defaults.offline && !NetworkUtil.isNetworkAvailable(appContext) -> ERROR_NETWORK
            sessionModel.channelContent == null -> ERROR_CONTENT
            else -> 0
        }
        if (failedCheck != 0) {
            emitter.onError(PlaybackException(failedCheck))
            return@create
        }
        if (!usesStreamManager(sessionModel)) {
            emitter.onSuccess(AuthorizationResult(null, ""))
            return@create
        }
        AppLogger.getInstance().i(TAG, "acquire stream session for {}", manifestUrl)
        val clientId = BasePlayer.sharedConfig?.clientId ?: ""
        val stream = StreamSession(appContext, authController, params.playerType, clientId, mediaController)
        var manager: StreamSessionManager? = null
        val authorization = object : SessionAuthorization {
            override val getMediaTime: () -> Long = { (mediaController.playbackState?.position ?: 0L) / 1000L }

            override fun onSessionAcquired(playbackUrl: String?) {
                if (emitter.isDisposed) manager?.releaseSessions() else emitter.onSuccess(AuthorizationResult(manager, playbackUrl ?: ""))
            }

            override fun onEvent(instanceId: String?, type: String?, value: Long) {}

            override fun onError(message: String, detail: String?, code: Long) {
                val error = PlaybackException(ERROR_STREAM)
                error.detailedErrorCode = code.toInt()
                error.diagnosticCode = detail
                AppLogger.getInstance().error(TAG, "stream session not acquired: {} ({})", message, code)
                emitter.tryOnError(error)
            }
        }
        manager = StreamSessionManager.create(params, authorization, listOf(stream))
    }

    /**
     * The profile has the stream limit check on and, for live playback, the channel's media class
     * is not listed in stream_check_disabled_media_classes.
     */
    @JvmStatic
    fun usesStreamManager(sessionModel: PlaybackSessionModel): Boolean {
        if (!AppManager.dependencies.getProfileManager().shouldUseStreamManager()) return false
        if (sessionModel.mediaType != MediaConstants.MEDIA_TYPE.LIVE) return true
        val mediaClass = sessionModel.channelContent?.let { ChannelLookup.channelOf(it) }?.channelData?.media_class
        if (mediaClass.isNullOrEmpty()) return true
        val exempt = AppManager.dependencies.getClientConfig().getJsonArray("stream_check_disabled_media_classes")
        return (0 until exempt.length()).none { exempt.optString(it) == mediaClass }
    }
}
