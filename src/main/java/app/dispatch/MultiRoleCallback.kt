/*
 * Routes several callbacks through one class whose integer kind, fixed at construction, picks the
 * behaviour. As an RxJava consumer, it releases a media session holder, fills in a search hit's
 * missing channel, shows a confirmation alert or logs an error. As a Guava function, it converts
 * cues or metadata. Each branch casts its untyped input to the type it expects, so a caller that
 * passes the wrong type for its kind fails with a ClassCastException. The companion object holds
 * standalone helpers for subtitle parsing, string building and declaring a track format.
 */
package app.dispatch

import android.os.Bundle
import alert.SimpleAlert
import androidx.media3.common.Format
import androidx.media3.common.text.Cue
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.Subtitle
import app.browse.CallbackDispatcher
import com.google.common.base.Function
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.SearchHitDetails
import androidx.media3.common.Metadata
import app.di2.AppComponent
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.media.session3.MediaSessionFactory
import playback.PlaybackItem

/**
 * Shared callback whose behaviour is selected by [kind].
 */
class MultiRoleCallback(@JvmField val kind: Int) : Function<Any?, Any?>, Consumer2<Any> {
    /**
     * Kinds not listed, such as 0, 1 and 4, fall to the else branch and treat the input as a
     * Throwable; for example, kind 4 given an IOException logs that exception's message under the
     * playback fragment tag.
     */
    override fun accept(any: Any) {
        when (kind) {
            2 -> {
                val error = any as Throwable
            }
            3 -> (any as MediaSessionFactory.MediaSessionHolder).release()
            5 -> {
                val searchHitDetails: SearchHitDetails = any as SearchHitDetails
                val epgDmaMode: EpgDmaManager.EpgDmaMode = EpgDmaManager.EpgDmaMode.Default
                // Only a hit with no channel attached is resolved; the lookup uses the program's
                // channel id in the default EPG mode, and an unknown channel leaves the field
                // null.
                if (searchHitDetails.result.channel == null) {
                    val component = AppManager.dependencies.epgRepository
                    val channelId = searchHitDetails.result.program.channel_id
                    searchHitDetails.result.channel = component.getChannelByMode(channelId, epgDmaMode)?.channelData
                }
            }
            6 -> {
                val positiveButtonCallback = any as Action
                // Alert texts and button labels are raw resource ids.
                val builder = SimpleAlert.SimpleAlertBuilder()
                builder.titleId = 2132018965
                builder.messageId = 2132018964
                builder.setButtons(2132018742, -1, 2132018737)
                builder.cancelable = true
                // The caller's Action reaches the alert's button listener by being wrapped in a
                // CallbackDispatcher of kind 26.
                builder.buttonListener = CallbackDispatcher(positiveButtonCallback as Any, 26)
                builder.showAlert()
            }
            7 -> {
                val error = any as Throwable
                // Errors other than MobiErrorException are dropped without logging.
                if (error is MobiErrorException) {
                    AppLogger.getInstance().warning("MessageWarden", "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: " + error.errorMessage)
                }
            }
            8 -> AppLogger.getInstance().error("f", "fetchStartoverOptions error: {}", (any as Throwable).toString())
            else -> AppLogger.getInstance().error("MobilePlaybackFragment", (any as Throwable).message)
        }
    }

    override fun apply(any: Any?): Any? {
        // Every kind except 0 treats the input as a Cue and returns a Bundle; kind 0 wraps
        // Metadata in a PlaybackItem.
        if (kind != 0) {
            // Media3's own serializable form of a cue: spans as bundles, a bitmap as PNG bytes.
            return (any as Cue).toSerializableBundle()
        }
        return PlaybackItem(any as Metadata)
    }

    companion object {
        @JvmStatic
        fun parseBytes(parser: SubtitleParser, content: ByteArray, mode: SubtitleParser.OutputOptions, dispatchingCallback: androidx.media3.common.util.Consumer<androidx.media3.extractor.text.CuesWithTiming>) {
            // Parses the whole array from offset 0 and hands each parsed result to the callback as
            // the parser produces it, instead of collecting them.
            parser.parse(content, 0, content.size, mode, dispatchingCallback)
        }

        @JvmStatic
        fun parseToList(binaryParser: SubtitleParser, bytes: ByteArray, length: Int): Subtitle {
            // Unlike parseBytes, this reads only the first length bytes and returns one legacy
            // Subtitle instead of streaming results.
            return binaryParser.parseToLegacySubtitle(bytes, 0, length)
        }

        @JvmStatic
        fun concat5(s1: String, s2: String?, s3: String?, s4: String?, s5: String?): String {
            // StringBuilder.append writes a null argument as the text null, so concat5("a", null,
            // "b", "c", "d") yields "anullbcd".
            return StringBuilder(s1).append(s2).append(s3).append(s4).append(s5).toString()
        }

        @JvmStatic
        fun appendAll(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?): String {
            // Mutates the caller's builder as well as returning its full contents, including any
            // text it held before.
            sb.append(a).append(b).append(c).append(d)
            return sb.toString()
        }

        @JvmStatic
        fun startBuilder(s: String?): StringBuilder {
            return StringBuilder().append(s)
        }

        @JvmStatic
        fun appendWithLong(s: String, a: String?, b: Long): StringBuilder {
            // The long comes before a, so appendWithLong("id=", "s", 5) builds "id=5s".
            return StringBuilder(s).append(b).append(a)
        }

        @JvmStatic
        fun emitCue(builder: Format.Builder, sink: TrackOutput) {
            // Only declares the track's format on the output; no sample data is written here.
            sink.format(builder.build())
        }
    }
}
