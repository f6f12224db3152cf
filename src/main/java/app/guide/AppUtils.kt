/*
 * Gathers unrelated helpers: networking and okio stream wrappers, host and IPv6 normalization,
 * JSON conversion, image-header dimension readers, formatting, permission checks, screen-view
 * logging and window-inset padding. Nearly all of them are stateless static functions in the
 * companion object that work only on their arguments. Two exceptions touch shared state:
 * logScreenView appends to the breadcrumb trail in ScreenBreadcrumbs, and the log helpers go
 * through the EventLogger singleton. normalizeHost relies on parseIpv6 to turn IPv6 text into 16
 * bytes before rewriting it in compressed form. An instance serves both as a Provider, whose
 * product is chosen by the stored type code, and as a window-insets listener.
 */
package app.guide

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView

import androidx.appcompat.widget.WithHint
import androidx.core.content.PermissionChecker
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import breadcrumbs.ScreenBreadcrumbs
import com.google.android.gms.common.util.concurrent.NamedThreadFactory
import com.google.common.base.Predicate
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ExtendedMetadataUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger as EventLogger
import com.symerex.client.connect.core.log.event.hpt.HPTCommonInfo
import com.symerex.client.connect.core.log.event.hpt.HPTErrorEvent
import com.symerex.client.connect.core.log.event.hpt.HPTErrorInfo
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.media.blackout.BlackoutHandler
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.util.StringUtils

import app.log.RetaLogger

import com.symerex.client.connect.core.util.ClientUtils

import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.IDN
import java.net.InetAddress
import java.net.Socket
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.AbstractCollection
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.inject.Provider

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import okhttp3.internal.parseHexDigit

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source

import sync.Markers
import sync.SegmentNode

/**
 * The integer passed in is the only instance state; get() reads it to decide which object to
 * provide. No other method depends on it.
 */
open class AppUtils(@JvmField val _type: Int) : Provider<Any>, OnApplyWindowInsetsListener {

    /**
     * The owner argument is ignored; only the type code is kept.
     */
    constructor(owner: Any?, type: Int) : this(type)

    /**
     * Neither argument is stored, and the type is fixed at 11. Since get() only special-cases 21,
     * instances built this way always provide a new BlackoutHandler.
     */
    constructor(context: Context, config: RetaLogger?) : this(11)

    fun onStart() {

    }

    fun onStop() {

    }

    fun onDestroy() {

    }

    fun runTask(task: SequencerTask): CompletableCreate {
        // Adapts the task to a CompletableCreate. Subscribing to the result subscribes to
        // task.toCompletable() and forwards its completion or error to the emitter. Nothing runs
        // until the returned Completable is subscribed.
        return CompletableCreate { emitter -> task.toCompletable().subscribe({ emitter.onComplete() }, { emitter.onError(it) }) }
    }

    /** The task's run as a Completable (the same as [runTask]), under the name the login and logout sequences use. */
    fun createCompletable(task: SequencerTask): CompletableCreate = runTask(task)

    /**
     * Delegates to SystemClock.elapsedRealtime(), which counts milliseconds since boot, includes
     * deep sleep and is never affected by wall-clock changes. That makes it suitable for measuring
     * intervals.
     */
    fun elapsedRealtime(): Long {
        return SystemClock.elapsedRealtime()
    }

    companion object {
        const val NONE = 0

        @JvmStatic
        fun applyEditorHint(editorInfo: EditorInfo, ic: InputConnection?, text: TextView) {
            // Use the hint of the nearest enclosing WithHint ancestor as the editor hint.
            if (ic != null && editorInfo.hintText == null) {
                // Nothing is done when there is no input connection or when the editor already has
                // a hint, so an explicit hint always wins. The walk goes up from the text view's
                // parent and stops at the first non-View parent, which is the top of the view
                // hierarchy.
                var v: ViewParent? = text.parent
                while (v is View) {
                    if (v is WithHint) {
                        editorInfo.hintText = v.hint
                        break
                    }
                    v = v.parent
                }
            }
        }

        @JvmStatic
        fun isInRange(pos: Long, start: Long, end: Long): Boolean {
            // The range is half-open: start is included and end is excluded. For example,
            // isInRange(5, 0, 5) is false while isInRange(0, 0, 5) is true. An empty or reversed
            // range (start >= end) matches nothing.
            return pos in start until end
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openDuplexStreams(socket: Socket): Sink {
            // Wraps only the socket's output side as an okio Sink; the input side is available
            // through openSocketSource.
            return socket.sink()
        }

        /** The values of a JSON array in order (JSONObject.NULL entries as they are). */
        @JvmStatic
        fun jsonArrayToList(array: JSONArray): List<Any?> =
            (0 until array.length()).map { array.opt(it) }

        @JvmStatic
        fun parseJsonPair(json: JSONObject, key: String?) {
            val pair = json.optString(key)
            if (pair.isEmpty()) {
                return
            }
            val parsedPair = pair.split(":")
            if (parsedPair.size != 2) {
                return
            }
            val first = parsedPair[0].toIntOrNull()
            if (first != null) {
                parsedPair[1].toIntOrNull()
            }
        }

        @JvmStatic
        fun collectItems(
            prevList: Style?,
            propNames: Array<String>?,
            schemaGroups: Map<String?, Style?>
        ): Style? {
            // prevList is filled in place when it is given. When it is null, the result depends on
            // how many names there are. Exactly one name returns that group from the map directly,
            // which is null if the name is absent. Several names create a new Style and chain each
            // named group into it in array order. A null or empty name array with a null prevList
            // returns null.
            var list = prevList
            if (list == null) {
                if (propNames != null && propNames.size == 1) {
                    return schemaGroups[propNames[0]]
                }
                if (propNames != null && propNames.size > 1) {
                    list = Style()
                    for (prop in propNames) {
                        list.chain(schemaGroups[prop])
                    }
                    return list
                }
            } else if (propNames != null && propNames.size == 1) {
                // When prevList already exists it is chained into and returned as is, never
                // replaced.
                list.chain(schemaGroups[propNames[0]])
            } else if (propNames != null && propNames.size > 1) {
                for (prop in propNames) {
                    list.chain(schemaGroups[prop])
                }
            }
            return list
        }

        @JvmStatic
        fun createInputSource(stream: InputStream): Source {
            // Wraps the stream as an okio Source; closing the returned source closes the stream.
            return stream.source()
        }

        @JvmStatic
        fun createOutputSink(out: OutputStream): Sink {
            // Wraps the stream as an okio Sink; closing the returned sink closes the stream.
            return out.sink()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openSocketSource(socket: Socket): Source {
            // Reads from the socket's input. okio can throw IOException here if the socket's
            // streams cannot be obtained.
            return socket.source()
        }

        @JvmStatic
        fun removeMatchingInRange(
            list: MutableList<Any?>,
            matcher: Predicate<Any?>,
            from: Int,
            to: Int
        ) {
            var i = list.size - 1
            while (i > to) {
                if (matcher.apply(list[i])) {
                    list.removeAt(i)
                }
                i--
            }
            for (j in to - 1 downTo from) {
                list.removeAt(j)
            }
        }

        @JvmStatic
        fun describeChannel(channel: Channel): String {
            // The call sign is read from the channel's extended metadata under em_call_sign_ssi
            // and may be null. StringBuilder then appends the text "null".
            val callSignSsi = ExtendedMetadataUtils.getValue("em_call_sign_ssi", channel.extendedMetadata)
            return StringBuilder()
                .append("[Name:").append(channel.name)
                .append(", id: ").append(channel.id)
                .append(", callSign: ").append(callSignSsi)
                .append(", channelNum: ").append(channel.channelNumber)
                .append(", mediaId: ").append(channel.mediaId).append("]")
                .toString()
        }

        @JvmStatic
        fun normalizeHost(host: String): String? {
            var host = host
            // A colon can only appear in an IPv6 literal, because the DNS branch below rejects
            // ':'. Every other host goes through the IDN path.
            if (host.contains(":")) {
                // Host is an IPv6 address.
                val inetAddress: InetAddress =
                    if (host.startsWith("[") && host.endsWith("]")) {
                        // Drop the surrounding square braces.
                        parseIpv6(1, host.length - 1, host)
                    } else {
                        // A bare address without brackets is parsed over its whole length. A null
                        // from parseIpv6 makes the whole host invalid.
                        parseIpv6(0, host.length, host)
                    }
                        ?: return null
                // InetAddress.getByAddress returns a 4-byte Inet4Address when the 16 bytes are an
                // IPv4-mapped address. That is why both 16 and 4 byte lengths are handled below.
                val address = inetAddress.address
                if (address.size == 16) {
                    // Find the longest run of at least two zero groups to compress as "::".
                    var longestRunOffset = -1
                    var longestRunLength = 0
                    // Scans the 16 bytes two at a time. Each inner loop consumes a run of zero
                    // 16-bit groups starting at runStart. Only runs of at least 4 bytes (two
                    // groups) qualify, and the first of several equal-length runs wins. Trace for
                    // ::1: bytes 0 to 13 are zero, so the run is offset 0 and length 14, and the
                    // scan then skips the non-zero group at 14.
                    var i = 0
                    while (i < address.size) {
                        val runStart = i
                        while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                            i += 2
                        }
                        val runLength = i - runStart
                        if (runLength > longestRunLength && runLength >= 4) {
                            longestRunOffset = runStart
                            longestRunLength = runLength
                        }
                        // Steps over the group that ended the run, or over a single non-zero
                        // group.
                        i += 2
                    }

                    // Writes the canonical text: groups in lowercase hex without leading zeros,
                    // colon-separated, with the chosen run replaced by "::". For ::1, i=0 hits the
                    // run and writes ':', jumps to 14, then the else branch writes ':' and "1",
                    // giving "::1".
                    val result = Buffer()
                    i = 0
                    while (i < address.size) {
                        if (i == longestRunOffset) {
                            result.writeByte(':'.code)
                            i += longestRunLength
                            // A run that reaches the end (for example 1:: with i landing on 16)
                            // needs a second colon, because no following group adds one.
                            if (i == 16) {
                                result.writeByte(':'.code)
                            }
                        } else {
                            if (i > 0) {
                                result.writeByte(':'.code)
                            }
                            // Rebuilds the 16-bit group from its two bytes, masking each to avoid
                            // sign extension. Bytes 0x0d and 0xb8 give 0x0db8, which is written as
                            // "db8".
                            val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                            result.writeHexadecimalUnsignedLong(group.toLong())
                            i += 2
                        }
                    }
                    return result.readUtf8()
                }
                if (address.size == 4) {
                    // For a mapped address, hostAddress yields dotted IPv4 text such as 1.2.3.4.
                    return inetAddress.hostAddress // An IPv4-mapped IPv6 address.
                }
                throw AssertionError("Invalid IPv6 address: '$host'")
            }
            try {
                // Reject hosts with characters that are not allowed in DNS names.
                host = IDN.toASCII(host).lowercase(Locale.US)
                // IDN.toASCII converts Unicode labels to their ASCII-compatible form and throws
                // IllegalArgumentException for input it cannot convert; that exception is caught
                // below and gives null. The result is lowercased with Locale.US so the case
                // mapping does not depend on the device locale.
                if (host
                        .isEmpty()
                ) return null
                for (i in 0 until host.length) {
                    val c = host[i]
                    if (c.code <= '\u001F'.code || c.code >= '\u007F'.code) {
                        // The host contains characters that are not allowed in DNS names.
                        return null
                    }
                    // A space is also in the rejected set.
                    if (" #%/:?@[\\]".indexOf(c) != -1) {
                        // The host contains '#', '%', '/', ':', '?', '@', '[', '\', or ']'.
                        return null
                    }
                }
                // The host that comes back is the ASCII, lowercased form, not the input string.
                return host
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        /** Parses an IPv6 address. Returns null if the address is malformed.  */
        @JvmStatic
        fun parseIpv6(pos: Int, limit: Int, input: String): InetAddress? {
            // pos walks the text up to limit (exclusive). b is the next byte index to write in the
            // 16-byte result. compress records the byte index just after the zero group reserved
            // for "::". groupOffset marks where the current hex group's text starts.
            var pos = pos
            val address = ByteArray(16)
            var b = 0
            var compress = -1
            var groupOffset = -1
            while (pos < limit) {
                if (b == address.size) {
                    return null // Too many groups.
                }
                // Read a delimiter.
                if (pos + 2 <= limit && input.startsWith("::", pos)) {
                    if (compress != -1) {
                        return null // Multiple '::' delimiters.
                    }
                    // "::" reserves one zero group by advancing b by two, then marks the point
                    // where the suffix will later be shifted from. A trailing "::" ends parsing
                    // here.
                    b += 2
                    compress = b
                    if (pos + 2 == limit) {
                        break
                    }
                    // The next group's text starts right after the two colons; pos is moved there
                    // through groupOffset below.
                    groupOffset = pos + 2
                } else {
                    // The first group needs no delimiter. Every later group must be preceded by
                    // ':', unless a '.' shows that the last group was really the start of an IPv4
                    // tail.
                    if (b != 0) {
                        // Read a ':' delimiter.
                        if (input.startsWith(":", pos)) {
                            pos++
                        } else if (input.startsWith(".", pos)) {
                            // Read an embedded IPv4 address, starting at the last group.
                            val ipv4Start = b - 2
                            var j = ipv4Start
                            while (groupOffset < limit) {
                                if (j == address.size) {
                                    return null // Too many address fragments.
                                }
                                if (j != ipv4Start) {
                                    if (input[groupOffset] != '.') {
                                        return null // Wrong delimiter, expected '.'.
                                    }
                                    groupOffset++
                                }

                                // Parse IPv4 segment.
                                var value = 0
                                var segmentLimit = groupOffset
                                while (segmentLimit < limit) {
                                    val c = input[segmentLimit]
                                    if (c < '0' || c > '9') break
                                    // A segment may only start with 0 if it is exactly "0"; "01"
                                    // is rejected.
                                    if (value == 0 && groupOffset != segmentLimit) return null // No leading '0'.
                                    value = value * 10 + (c - '0')
                                    if (value > 255) return null // Value is larger than a byte.
                                    segmentLimit++
                                }
                                val segmentSize = segmentLimit - groupOffset
                                if (segmentSize == 0) return null // No segment notation found where we expected it.

                                // Write segment value to the output buffer.
                                address[j] = value.toByte()
                                j++
                                groupOffset = segmentLimit
                            }
                            // Exactly four octets must be written from b-2, ending at b+2. The
                            // IPv4 tail must also end the input, since the loop stops afterwards.
                            if (j == b + 2) {
                                b += 2
                                break
                            }
                            return null // Wrong number of IPv4 address fragments.
                        } else {
                            return null // Wrong delimiter, expected ':' or '.'.
                        }
                    }
                    groupOffset = pos
                }

                // Read a hexadecimal group.
                pos = groupOffset
                var group = 0
                while (pos < limit) {
                    val hexDigit: Int = input[pos].parseHexDigit()
                    if (hexDigit == -1) break
                    group = (group shl 4) + hexDigit
                    pos++
                }
                val groupLength = pos - groupOffset
                // A group has one to four hex digits, so its value always fits in 16 bits.
                if (groupLength == 0 || groupLength > 4) {
                    return null // Group is the wrong size.
                }

                // Write group value to the output buffer.
                address[b++] = (group ushr 8 and 0xff).toByte()
                address[b++] = (group and 0xff).toByte()
            }
            // With fewer than 16 bytes written, a "::" must exist, and the zero gap goes there.
            // Trace for 1::2: bytes become 00 01 | 00 00 (reserved) | 00 02, with b=6 and
            // compress=4. The two suffix bytes move to 14 and 15, and bytes 4 to 13 are zeroed,
            // giving 1:0:0:0:0:0:0:2.
            if (b != address.size) {
                if (compress == -1) {
                    return null // Address didn't have compression or enough groups.
                }

                // Shift the suffix forward.
                val i = b - compress
                // arraycopy handles the overlapping move correctly when source and destination are
                // in the same array.
                System.arraycopy(address, compress, address, address.size - i, i)
                // Clear the newly exposed bytes.
                groupOffset = compress + (address.size - b)
                Arrays.fill(address, compress, groupOffset, 0.toByte())
            }
            // The address is exactly 16 bytes here, so getByAddress does no lookup and returns an
            // Inet6Address, or an Inet4Address for an IPv4-mapped address.
            return InetAddress.getByAddress(address)
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // Euclidean distance computed in double precision through Math.hypot and then narrowed
            // to Float. For example, from (0,0) to (3,4) it is 5.
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        @JvmStatic
        fun maxDistanceToCorners(
            pivotX: Float,
            pivotY: Float, width: Float, height: Float
        ): Float {
            // Measures from the pivot to each corner of a width by height rectangle whose origin
            // is at (0,0).
            val dist1: Float = distance(pivotX, pivotY, 0f, 0f)
            val dist2: Float = distance(pivotX, pivotY, width, 0f)
            val dist3: Float = distance(pivotX, pivotY, width, height)
            val dist4: Float = distance(pivotX, pivotY, 0f, height)

            val max: Float
            // Selects the largest of the four distances with strict comparisons, so ties fall to
            // the later candidate. A pivot at the centre of a 100 by 50 rectangle gives four equal
            // values (about 55.9) and returns dist4.
            if (dist1 > dist2 && dist1 > dist3 && dist1 > dist4) {
                max = dist1
            } else if (dist2 > dist3 && dist2 > dist4) {
                max = dist2
            } else if (dist3 > dist4) {
                max = dist3
            } else {
                max = dist4
            }
            return max
        }

        @JvmStatic
        fun formatDurationMinutes(duration: Long): String? {
            // Zero or negative input gives null rather than a label.
            if (duration <= 0L) {
                return null
            }
            // Divides by 60 and rounds down, but never below 1, so 30 gives 1 and 150 gives 2. The
            // numeric part is always at least one.
            val durationInMinutes = kotlin.math.max(1L, duration / 60L)
            val sb = StringBuilder()
            sb.append((durationInMinutes)).append(' ')
            // Plural and singular minute labels.
            if (durationInMinutes > 1) {
                sb.append(AppManager.dependencies.getLocalizedStrings().getString(2132018102))
            } else {
                sb.append(AppManager.dependencies.getLocalizedStrings().getString(2132018100))
            }
            return sb.toString()
        }

        @JvmStatic
        fun formatChannelNumber(channel: Channel): String {
            // A channel number of -1 is shown as 0. The format pads to at least three digits: 7
            // becomes "007", 42 becomes "042", and 1234 stays "1234". Locale.US keeps the digits
            // ASCII.
            val number = if (channel.channelNumber == -1L) 0L else channel.channelNumber
            return "%03d".format(Locale.US, number)
        }

        @JvmStatic
        fun firstOrDefault(e: AbstractCollection<*>, default: String?): Any? {
            val iterator = e.iterator()
            // Returns the collection's first element in iteration order, or the default string
            // when the collection is empty.
            return if (iterator.hasNext()) iterator.next() else default
        }

        @JvmStatic
        fun bytesToString(bytes: ByteArray): String {
            return with(StringBuilder()) {
                // Each byte becomes one char from its value masked with 0xFFFF. Bytes 0 to 127 map
                // to the same ASCII character.
                bytes.forEach { append((it.toInt() and 0xFFFF).toChar()) }
                return@with toString()
            }

        }

        @JvmStatic
        @Throws(IOException::class)
        fun skipHeader(boxStream: InputStream) {
            // Reads and discards four bytes; readWebpLosslessDimensions calls this before its
            // signature byte.
            boxStream.read()
            boxStream.read()
            boxStream.read()
            boxStream.read()
        }

        @JvmStatic
        fun lastElement(iterable: Iterable<*>): Any? {
            // Lists are answered by index without iterating. An empty list throws
            // NoSuchElementException explicitly.
            if (iterable is List<*>) {
                if (iterable.isEmpty()) {
                    throw NoSuchElementException()
                }
                return iterable[iterable.size - 1]
            }
            // Other iterables are walked to the end. An empty one throws NoSuchElementException
            // from the first next() call, as the Iterator contract requires.
            val iterator = iterable.iterator()
            var last: Any?
            do {
                last = iterator.next()
            } while (iterator.hasNext())
            return last
        }

        // Formats the first non-zero of the two epoch-second values as a GMT date.
        @JvmStatic
        fun formatDate(seconds: Long, fallbackSeconds: Long): String {
            // A seconds value of 0 means "absent", so the fallback is used. When both are 0 the
            // result is an empty string.
            var value = seconds
            if (seconds == 0L) {
                if (fallbackSeconds == 0L) {
                    return ""
                }
                value = fallbackSeconds
            }
            // A new formatter is created on each call because SimpleDateFormat keeps mutable
            // state. Fixing it to GMT makes the day independent of the device zone. Fallback 86400
            // (one day) formats as 1970-01-02.
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            // Seconds are converted to the milliseconds that Date expects.
            return format.format(Date(value * 1000L))
        }

        // Formats the first non-zero of the two epoch-second values as a GMT year.
        @JvmStatic
        fun formatYear(seconds: Long, fallbackSeconds: Long): String {
            // Uses the same fallback rule as formatDate: the first non-zero value is used, and an
            // empty string is returned when both are zero.
            var value = seconds
            if (seconds == 0L) {
                if (fallbackSeconds == 0L) {
                    return ""
                }
                value = fallbackSeconds
            }
            // Only the year is formatted, in GMT, so 0 and 31536000 give "1971".
            val format: DateFormat = SimpleDateFormat("yyyy", Locale.US)
            format.timeZone = TimeZone.getTimeZone("GMT")
            return format.format(Date(value * 1000L))
        }

        @JvmStatic
        fun requireSegment(value: Any?): SegmentNode<*> {
            // The CLOSED marker is compared by identity and turned into an IllegalStateException.
            if (value === Markers.CLOSED) {
                throw IllegalStateException("Does not contain segment")
            }
            // Any other value is cast without a check, so a value that is not a SegmentNode throws
            // ClassCastException.
            return value as SegmentNode<*>
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readVp8Dimensions(boxStream: InputStream): Pair<Int, Int>? {
            // Skip the 7 bytes that precede the signature.
            boxStream.skip(7.toLong())

            // Each byte is masked with 255 before comparison.
            val signature1 = boxStream.read() and 255
            val signature2 = boxStream.read() and 255
            val signature3 = boxStream.read() and 255

            // All three bytes must match the expected signature; otherwise null is returned and
            // the stream is left after the signature bytes.
            val isSignatureValid = signature1 == 0x9d && signature2 == 0x01 && signature3 == 0x2a

            return if (isSignatureValid) {
                // Width and height are each two little-endian bytes, low byte first. Bytes 0x80
                // 0x02 give 0x0280 = 640.
                val width = boxStream.read() and 255 or ((boxStream.read() and 255) shl 8)
                val height = boxStream.read() and 255 or ((boxStream.read() and 255) shl 8)
                Pair(width, height)
            } else null
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readWebpLosslessDimensions(boxStream: InputStream): Pair<Int, Int>? {
            skipHeader(boxStream) // Skip the header (4 bytes)

            val signature = boxStream.read() and 255
            // A wrong signature byte returns null after five bytes have been consumed.
            if (signature != 0x2f) return null

            val dimensions1 = boxStream.read() and 255
            val dimensions2 = boxStream.read()
            val dimensions3 = boxStream.read() and 255
            val dimensions4 = boxStream.read()

            // The width is 14 bits: all of the first byte plus the low 6 bits of the second, plus
            // one. Bytes 0xFF and 0x00 give width 256.
            val width =
                (1 + (dimensions1 or ((dimensions2 and 0x3f) shl 8)))
            // The height is the next 14 bits: the top 2 bits of the second byte, all of the third
            // shifted by 2, and the low 4 bits of the fourth shifted by 10, plus one. Bytes 0x40,
            // 0x00, 0x00 give height 2.
            val height =
                (1 + ((dimensions2 and 0xc0) shr 6 or (dimensions3 shl 2) or (dimensions4 and 0xf shl 10)))

            return Pair(width, height)
        }

        @JvmStatic
        fun bytesMatchString(string: String, bytes: ByteArray): Boolean {
            if (bytes.size != string.length) return false
            // Compares each char's code, narrowed to a byte, with the byte at the same index.
            // "RIFF" matches the bytes 82 73 70 70. A length difference fails at once.
            for (i in bytes.indices) if (string[i].code.toByte() != bytes[i]) return false
            return true
        }

        @JvmStatic
        fun isGetsockNameError(e: AssertionError): Boolean {
            // All three conditions must hold: a cause must exist, a message must exist, and the
            // message must contain the text "getsockname failed". A message match without a cause
            // still returns false.
            return ((e.cause != null)
                    && (e.message != null)
                    && e.message!!.contains("getsockname failed"))
        }

        @JvmStatic
        fun Throwable.addSuppressedIfDistinct(exception: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when a throwable is added to
            // itself, so same-instance input is skipped.
            if (this !== exception) {
                addSuppressed(exception)
            }
        }

        @JvmStatic
        fun toBufferedSource(source: Source): BufferedSource {
            // Wraps the source in an okio buffer so it can be read by line, byte count and so on.
            // Closing the buffered source closes the underlying one.
            return source.buffer()
        }

        @JvmStatic
        fun toBufferedSink(sink: Sink): BufferedSink {
            // Buffered writes reach the underlying sink only on flush, emit or close.
            return sink.buffer()
        }

        @JvmStatic
        fun appendObjectTag(sb: StringBuilder, o: Any?) {
            if (o == null) {
                sb.append("null")
            } else {
                // Anonymous classes have an empty simple name, so the binary name after its last
                // dot is used, for example Outer$1.
                var name = o.javaClass.simpleName
                if (name.isEmpty()) {
                    name = o.javaClass.name
                    val end = name.lastIndexOf('.')
                    if (end > 0) {
                        name = name.substring(end + 1)
                    }
                }
                // Appends the name, an opening brace and the identity hash in hex, for example
                // Foo{1b6d3586. The closing brace is not written here.
                sb.append(name).append('{').append(Integer.toHexString(System.identityHashCode(o)))
            }
        }

        @JvmStatic
        fun checkNonNegative(i: Int, string: String) {
            if (i < 0) {
                // Builds a message such as "count cannot be negative but was: -1" from the label
                // and the value.
                val message = "$string cannot be negative but was: $i"
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkAppPermission(context: Context, permission: String): Int {
            val pid = Process.myPid()
            val uid = Process.myUid()
            // This is the app's own package name. It is replaced by the first package of the uid
            // only when it is null.
            var packageName: String? = context.packageName

            // Check if the permission is granted
            val granted = context.checkPermission(
                permission,
                pid,
                uid
            )
            // Returns PERMISSION_DENIED when the permission is not held and PERMISSION_DENIED_APP_OP
            // when an app op blocks it. Otherwise it returns PERMISSION_GRANTED, including for
            // permissions that have no app op.
            if (granted == PackageManager.PERMISSION_DENIED) {
                // A missing permission is reported without consulting app ops.
                return PackageManager.PERMISSION_DENIED
            }

            // Attempt to get the AppOps permission name
            val sdk = Build.VERSION.SDK_INT
            // app ops exist only from Android M. Below that, or when the permission has no op, the
            // grant from checkPermission is the final answer.
            val appOpPermissionName: String? = if (sdk >= Build.VERSION_CODES.M) AppOpsManager.permissionToOp(permission) else null
            if (appOpPermissionName != null) {
                // If package name is null, fetch the packages associated with the UID
                if (packageName == null) {
                    // The first package registered for the uid is used; a uid without packages
                    // counts as denied.
                    val packages = context.packageManager.getPackagesForUid(uid)
                    if (packages == null || packages.isEmpty()) {
                        return PackageManager.PERMISSION_DENIED
                    }
                    packageName = packages[0]
                }
                val currentUid = Process.myUid()
                val currentPackage = context.packageName
                var appOpMode = AppOpsManager.MODE_IGNORED
                // A caller that is this app itself takes the check path on Android Q and later.
                // Otherwise the op is noted as a proxy operation for the package.
                if (currentUid == uid && Objects.equals(currentPackage, packageName)) {
                    if (sdk >= Build.VERSION_CODES.Q) {
                        val manager = context.getSystemService(AppOpsManager::class.java)
                        // A missing AppOpsManager is treated as MODE_IGNORED, which leads to a
                        // denial below.
                        appOpMode = manager?.checkOpNoThrow(appOpPermissionName, Binder.getCallingUid(), packageName) ?: AppOpsManager.MODE_IGNORED
                        // MODE_ALLOWED for the calling uid is checked again against this uid and the
                        // op package name. Both checks must allow.
                        if (appOpMode == AppOpsManager.MODE_ALLOWED) {
                            appOpMode = manager?.checkOpNoThrow(appOpPermissionName, uid, context.opPackageName) ?: AppOpsManager.MODE_IGNORED
                        }
                    } else if (sdk >= Build.VERSION_CODES.M) {
                        appOpMode = context.getSystemService(AppOpsManager::class.java)
                            .noteProxyOpNoThrow(appOpPermissionName, packageName)
                    }
                } else if (sdk >= Build.VERSION_CODES.M) {
                    appOpMode = context.getSystemService(AppOpsManager::class.java)
                        .noteProxyOpNoThrow(appOpPermissionName, packageName)
                }
                // Any mode other than MODE_ALLOWED (ignored, errored, or default) makes the result
                // PERMISSION_DENIED_APP_OP.
                if (appOpMode != AppOpsManager.MODE_ALLOWED) {
                    // Denied by the app op.
                    return PermissionChecker.PERMISSION_DENIED_APP_OP
                }
            }
            return PackageManager.PERMISSION_GRANTED
        }

        @JvmStatic
        fun logHptError(
            urls: String,
            errorInfo: HPTErrorInfo,
            commonInfo: HPTCommonInfo
        ) {
            // Packs the URLs, error details and common info into one HPTErrorEvent and hands it to
            // the shared logger instance.
            EventLogger.getInstance().logEvent(HPTErrorEvent(urls, errorInfo, commonInfo))
        }

        @JvmStatic
        fun newIidExecutor(): ThreadPoolExecutor {
            // Core size 0 with an unbounded queue means at most one thread ever runs.
            // ThreadPoolExecutor starts it when a task is queued and no worker exists. Tasks
            // therefore run one at a time in submission order, and the thread ends after 30
            // seconds idle.
            return ThreadPoolExecutor(
                0, 1, 30L, TimeUnit.SECONDS, LinkedBlockingQueue(),
                NamedThreadFactory("firebase-iid-executor")
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun JSONArray.convertJsonArrayToKotlinArrayObject(): ArrayList<Any?> {
            val array = ArrayList<Any?>()

            for (i in 0 until this.length()) {
                // Converts nested arrays and objects recursively. Other values, including
                // JSONObject.NULL, are added unchanged.
                when (val value = this[i]) {
                    is JSONArray -> array.add(value.convertJsonArrayToKotlinArrayObject())
                    is JSONObject -> array.add(value.convertJSONObjectToKotlinMapObject())
                    else -> array.add(value)
                }
            }
            return array
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun JSONObject.convertJSONObjectToKotlinMapObject(): LinkedHashMap<String, Any?> {
            val mapObj = LinkedHashMap<String, Any?>()

            // The keys are copied to a list before iterating, then each value is converted.
            // JSONObject.NULL becomes a Kotlin null, unlike in the array converter.
            this.keys().asSequence().toList().forEach { key ->
                var value = this[key]

                if (value is JSONArray) {
                    // Nested arrays are converted through an index-keyed object.
                    val array: JSONArray = value
                    // The array's elements go through the object converter keyed "0", "1" and so
                    // on, and only the values are kept. Nested objects and arrays inside them are
                    // therefore converted too.
                    value =
                        JSONObject((0 until array.length()).associate { it.toString() to array[it] })
                            .convertJSONObjectToKotlinMapObject().values.toMutableList()
                } else if (value is JSONObject) {
                    value = value.convertJSONObjectToKotlinMapObject()
                } else if (value == JSONObject.NULL) value = null

                mapObj[key] = value
            }
            return mapObj
        }

        @JvmStatic
        fun green_a500_list(argb: Int): String {
            // Splits the packed ARGB int into channels and scales alpha from 0–255 to 0–1.
            // 0x80FF0000 becomes "rgba(255,0,0,0.502)". Locale.US keeps a dot as the decimal
            // separator.
            val red = Color.red(argb)
            val green = Color.green(argb)
            val blue = Color.blue(argb)
            val alpha = Color.alpha(argb) / 255.0
            return  String.format(Locale.US,"rgba(%d,%d,%d,%.3f)", red, green, blue, alpha)
        }

        @JvmStatic
        fun logScreenView(screenName: String?) {
            // A null or empty name logs nothing and leaves the breadcrumb trail unchanged.
            if (StringUtils.isNotEmpty(screenName)) {
                EventLogger.getInstance().logEvent(ViewedScreenEvent(screenName, null))
                // The tracker is reset right after the view event is logged.
                EventLogger.getInstance().tracker.reset()
                // Build character breadcrumb
                val c: Char = ScreenBreadcrumbs.codes[screenName] as Char? ?: '?'
                // Each view appends one character, so the trail records the order of screens
                // visited.
                ScreenBreadcrumbs.trail = ScreenBreadcrumbs.trail + c

                // Remove character at index 0 to keep the breadcrumb size to 100
                if (ScreenBreadcrumbs.trail.length > 100) ScreenBreadcrumbs.trail = ScreenBreadcrumbs.trail.substring(1)

                // Log character breadcrumb with crash report
                Crashlytics.setCustomKey(ScreenBreadcrumbs.trailKey, ScreenBreadcrumbs.trail)
                // Log the screen name with crash report
                Crashlytics.setCustomKey("last_screen_view", screenName)

                // The plain log line comes last, after the crash-report keys are updated.
                EventLogger.getInstance().log("f", "Screen View: $screenName")
            }
        }

        /** Tracks a screen view (the same as [logScreenView]). */
        @JvmStatic
        fun trackScreen(screenName: String?) = logScreenView(screenName)

        /** Hides the soft keyboard shown for [view]. */
        @JvmStatic
        fun hideKeyboard(view: View?) = ClientUtils.hideKeyboard(view)

        /** The name a channel is shown by: its call sign (em_call_sign_ssi), else its name. */
        @JvmStatic
        fun getChannelName(channel: Channel): String {
            val callSign = ExtendedMetadataUtils.getValue("em_call_sign_ssi", channel.extendedMetadata)
            // A null or empty call sign falls back to the channel name. Otherwise the call sign is
            // used even when a name exists.
            return if (callSign.isNullOrEmpty()) channel.name else callSign
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Pad the view by the top and bottom insets of type mask 7.
        val systemBarsInsets = insets.getInsets(7)
        // Left and right padding are kept; top and bottom are replaced, not added to.
        view.setPadding(view.paddingLeft, systemBarsInsets.top, view.paddingRight, systemBarsInsets.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun get(): Any {
        // Type 21 provides the REST settings; every other type a new blackout handler.
        return when (_type) {
            // Each call reads the preferences and the device ID again and builds a new settings
            // object.
            21 -> {
                val context = AppManager.appContext
                val settings: MobiRestSettings = MobiRestSettings.fromPreferences(context, ClientUtils.getDeviceId(context))
                settings
            }
            else -> BlackoutHandler()
        }
    }
}
