package androidx.media3.exoplayer

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spanned
import alert.SimpleAlert
import androidx.media3.common.a_2
import app.browse.CallbackDispatcher
import com.google.android.gms.internal.measurement.zzel
import com.google.common.base.Function
import com.google.common.collect.ImmutableList
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.mobile.DispatchingCallback
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.SearchHitDetails
import common.Checks
import common.Metadata
import app.di2.AppComponent
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.media.session3.MediaSessionFactory
import output.Sink
import parsing.BinaryParser
import parsing.ParseResult
import playback.PlaybackItem
import subtitles.CueData
import subtitles.HorizontalTextSpan
import subtitles.RubySpan
import subtitles.SpanBundles
import subtitles.TextEmphasisSpan
import java.io.ByteArrayOutputStream

/**
 * Shared callback whose behaviour is selected by [kind].
 */
class q_2(@JvmField val kind: Int) : Function<Any?, Any?>, Consumer2<Any?> {
    override fun accept(any: Any?) {
        // Kinds without a branch, including 0 and 1, log the throwable's message under the
        // playback tag.
        when (kind) {
            2 -> {
                val error = any as Throwable
            }
            3 -> (any as MediaSessionFactory.SessionHandle).release()
            5 -> {
                val searchHitDetails: SearchHitDetails = any as SearchHitDetails
                val epgDmaMode: EpgDmaManager.EpgDmaMode = EpgDmaManager.EpgDmaMode.Default
                // The channel is looked up only when missing; an existing channel is never
                // replaced.
                if (searchHitDetails.result.channel == null) {
                    val component = (AppManager.instance.component as AppComponent).epgRepository
                    val channelId = searchHitDetails.result.program.channel_id
                    // If findChannel returns null, the channel stays null.
                    searchHitDetails.result.channel = component.findChannel(channelId, epgDmaMode)?.channel
                }
            }
            6 -> {
                val positiveButtonCallback = any as Action
                // Alert texts and button labels are raw resource ids.
                val builder = SimpleAlert.Builder()
                builder.titleRes = 2132018965
                builder.messageRes = 2132018964
                builder.setButtons(2132018742, -1, 2132018737)
                builder.cancelable = true
                // A positive click runs the given action through CallbackDispatcher.
                builder.onPositiveClick = CallbackDispatcher(positiveButtonCallback, 26)
                builder.show()
            }
            7 -> {
                val error = any as Throwable
                // Only MobiErrorException is logged; other throwables are dropped silently.
                if (error is MobiErrorException) {
                    AppLogger.getInstance().warning("MessageWarden", "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: " + error.errorMessage)
                }
            }
            // The "{}" placeholder is filled with the throwable's toString().
            8 -> AppLogger.getInstance().error("f", "fetchStartoverOptions error: {}", (any as Throwable).toString())
            else -> AppLogger.getInstance().error("MobilePlaybackFragment", (any as Throwable).message)
        }
    }

    override fun apply(any: Any?): Any? {
        // Every kind except 0 treats the input as CueData and returns a Bundle; kind 0 wraps
        // Metadata in a PlaybackItem.
        if (kind != 0) {
            val cueData = any as CueData
            val bundle = Bundle()
            val charSequence = cueData.text
            // With null text, neither KEY_TEXT nor KEY_SPANS is written.
            if (charSequence != null) {
                bundle.putCharSequence(CueData.KEY_TEXT, charSequence)
                // Only Spanned text yields span entries; plain text is stored as-is.
                if (charSequence is Spanned) {
                    val bundleKey = SpanBundles.BUNDLE_KEY
                    val spanBundles = ArrayList<Bundle>()
                    for (rubySpan in charSequence.getSpans(0, charSequence.length, RubySpan::class.java)) {
                        val data = Bundle()
                        data.putString(RubySpan.KEY_TEXT, rubySpan.text)
                        data.putInt(RubySpan.KEY_POSITION, rubySpan.position)
                        // Each span kind is bundled with its own tag (1 ruby, 2 emphasis, 3
                        // horizontal), which anything reading the bundles must match.
                        spanBundles.add(SpanBundles.bundleSpan(charSequence, rubySpan, 1, data))
                    }
                    for (textEmphasisSpan in charSequence.getSpans(0, charSequence.length, TextEmphasisSpan::class.java)) {
                        val data = Bundle()
                        data.putInt(TextEmphasisSpan.KEY_MARK_SHAPE, textEmphasisSpan.markShape)
                        data.putInt(TextEmphasisSpan.KEY_MARK_FILL, textEmphasisSpan.markFill)
                        data.putInt(TextEmphasisSpan.KEY_POSITION, textEmphasisSpan.position)
                        spanBundles.add(SpanBundles.bundleSpan(charSequence, textEmphasisSpan, 2, data))
                    }
                    val horizontalTextSpans = charSequence.getSpans(0, charSequence.length, HorizontalTextSpan::class.java)
                    for (horizontalTextSpan in horizontalTextSpans) {
                        spanBundles.add(SpanBundles.bundleSpan(charSequence, horizontalTextSpan, 3, null))
                    }
                    // KEY_SPANS is written only when at least one span was found, so a missing key
                    // means no spans.
                    if (!spanBundles.isEmpty()) {
                        bundle.putParcelableArrayList(CueData.KEY_SPANS, spanBundles)
                    }
                }
            }
            bundle.putSerializable(CueData.KEY_TEXT_ALIGNMENT, cueData.textAlignment)
            bundle.putSerializable(CueData.KEY_MULTI_ROW_ALIGNMENT, cueData.multiRowAlignment)
            bundle.putFloat(CueData.KEY_LINE, cueData.line)
            bundle.putInt(CueData.KEY_LINE_TYPE, cueData.lineType)
            bundle.putInt(CueData.KEY_LINE_ANCHOR, cueData.lineAnchor)
            bundle.putFloat(CueData.KEY_POSITION, cueData.position)
            bundle.putInt(CueData.KEY_POSITION_ANCHOR, cueData.positionAnchor)
            bundle.putInt(CueData.KEY_TEXT_SIZE_TYPE, cueData.textSizeType)
            bundle.putFloat(CueData.KEY_TEXT_SIZE, cueData.textSize)
            bundle.putFloat(CueData.KEY_SIZE, cueData.size)
            bundle.putFloat(CueData.KEY_BITMAP_HEIGHT, cueData.bitmapHeight)
            bundle.putBoolean(CueData.KEY_WINDOW_COLOR_SET, cueData.windowColorSet)
            bundle.putInt(CueData.KEY_WINDOW_COLOR, cueData.windowColor)
            bundle.putInt(CueData.KEY_VERTICAL_TYPE, cueData.verticalType)
            bundle.putFloat(CueData.KEY_SHEAR_DEGREES, cueData.shearDegrees)
            val bitmap = cueData.bitmap
            if (bitmap != null) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument 0 is ignored; a false result from
                // compress fails the check rather than storing an empty array.
                Checks.check(bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream))
                bundle.putByteArray(CueData.KEY_BITMAP, byteArrayOutputStream.toByteArray())
            }
            return bundle
        }
        return PlaybackItem(any as Metadata)
    }

    companion object {
        @JvmStatic
        fun parseBytes(parser: BinaryParser, content: ByteArray, mode: BinaryParser.Mode, dispatchingCallback: DispatchingCallback) {
            // The whole array is parsed, starting at offset 0.
            parser.parse(content, 0, content.size, mode, dispatchingCallback)
        }

        @JvmStatic
        fun parseToList(binaryParser: BinaryParser, bytes: ByteArray, length: Int): ParseResult {
            val ignored = ImmutableList.c
            val builder = ImmutableList.Builder<Any>()
            // Only bytes from 0 up to length are parsed, so length must not exceed bytes.size.
            binaryParser.parse(bytes, 0, length, BinaryParser.Mode.DEFAULT, CallbackAdapter(builder, 19))
            return ParseResult(builder.build())
        }

        @JvmStatic
        fun computeSize(value: Int, add1: Int, add2: Int, add3: Int): Int {
            return zzel.zzg(value) + add1 + add2 + add3
        }

        @JvmStatic
        fun concat5(s1: String, s2: String?, s3: String?, s4: String?, s5: String?): String {
            // StringBuilder.append writes a null argument as "null": ("a", null, "b", null, null)
            // gives "anullbnullnull".
            return StringBuilder(s1).append(s2).append(s3).append(s4).append(s5).toString()
        }

        @JvmStatic
        fun appendAll(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?): String {
            // The caller's builder is changed in place and keeps the appended text after the call.
            sb.append(a).append(b).append(c).append(d)
            return sb.toString()
        }

        @JvmStatic
        fun startBuilder(s: String?): StringBuilder {
            return StringBuilder().append(s)
        }

        @JvmStatic
        fun appendWithLong(s: String, a: String?, b: Long): StringBuilder {
            // The long goes before a despite the parameter order: ("x", "y", 5) gives "x5y".
            return StringBuilder(s).append(b).append(a)
        }

        @JvmStatic
        fun emitCue(builder: a_2.a_3?, sink: Sink) {
            sink.write(a_2(builder))
        }
    }
}
