package sessions

import app.error.ErrorDialog
import app.errors2.RequestTag
import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.R

/** What the phone player asks of its playback session and of its error reporting. */
object PlaybackUtils {

    /**
     * The service (channel) number of what [session] plays: the channel number of the guide channel
     * its content airs on, -1 when it plays no channel.
     */
    @JvmStatic
    fun serviceNumberOf(session: PlaybackSession): Long =
        session.playbackData.content?.channel?.channelNumber ?: -1L

    /**
     * The dialog that reports a playback error to the user: titled with the error code in hex, the
     * playback error text as its message (the stream limit's 412 and the same-network 409 their own), and the MED code built from the error and diagnostic
     * codes. A [fatal] error closes the playback for good.
     */
    @JvmStatic
    fun errorDialog(errorCode: Long, diagnosticCode: String?, fatal: Boolean): ErrorDialog.Builder {
        val builder = ErrorDialog.Builder(String.format("Media error (0x%x)", errorCode))
        // the stream manager's refusals have their own texts, as the TV player (BackgroundPlaybackFragment) maps them
        builder.message = AppManager.dependencies.getLocalizedStrings().resolveString(when (errorCode) {
            412L -> R.string.drm_error_multiple_devices   // the account plays its most streams
            409L -> R.string.same_ip_streaming
            else -> R.string.playback_error
        })
        val requestTag = RequestTag("MED")
        requestTag.sequence = 26
        requestTag.nonce = errorCode
        requestTag.errorCode = diagnosticCode ?: ""
        builder.code = requestTag.buildKey()
        builder.fatal = fatal
        return builder
    }
}
