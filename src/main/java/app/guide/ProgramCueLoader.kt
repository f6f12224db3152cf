/*
 * Serves three roles chosen by constructor: a timed cue track that turns image and styled text
 * regions into positioned CueItems, a Provider that builds a login controller, and an RxJava
 * single observer that hands a loaded program to an inline info presenter. The five untyped fields
 * mean different things per constructor, so each method works only on an instance built by the
 * matching constructor and otherwise throws ClassCastException. For cues, times holds sorted
 * distinct event times, extras the regions keyed by id and images base64 image data keyed by id.
 */
package app.guide

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Pair
import android.view.View
import androidx.media3.common.AndroidVersion
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.epg.EpgSeriesEntry
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.createLoginController
import com.symerex.client.vending.VendingManager
import cue.CueItem
import app.disk.LocalizedStrings
import disposal.ReleaseHandle
import hooks.Callback2
import tv.inline.CymeVanPresenter
import tv.inline.CymeVanView
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import java.util.Collections
import java.util.TreeMap
import java.util.TreeSet
import javax.inject.Provider
import app.epg.ServiceHolder
import io.reactivex.rxjava3.core.SingleObserver as ContentCallback
import text.CueTrack

class ProgramCueLoader(val owner: Any, val times: Any, val labels: Any, val extras: Any, val images: Any) : CueTrack, Provider<Any>, ContentCallback {

    companion object {
        /**
         * TreeSet both sorts and drops duplicates, so event times 1200, 0, 500, 500 become the
         * array [0, 500, 1200]; a null owner throws at the !!.
         */
        private fun cueTimes(cues: CueOwner?): LongArray {
            val treeSet = TreeSet<Long>()
            cues!!.collectEventTimes(treeSet, false)
            val jArr = LongArray(treeSet.size)
            var i = 0

            val iterator = treeSet.iterator()
            while (iterator.hasNext()) {
                jArr[i] = iterator.next()!!.toLong()
                i++
            }

            return jArr
        }
    }

    constructor(cues: CueOwner, map: HashMap<*, *>, extras: HashMap<*, *>, images: HashMap<*, String>) : this(cues, cueTimes(cues), Collections.unmodifiableMap(map), extras, images)
    constructor(b1: ServiceHolder, c1: Provider<*>, d: Provider<*>, e: Provider<*>, n: Provider<*>) : this(b1 as Any, c1 as Any, d as Any, e as Any, n as Any)
    /**
     * Arguments are reordered: the view becomes owner, the anchor view times, the content id
     * labels, the series entry extras and the presenter images.
     */
    constructor(n: CymeVanPresenter, b1: CymeVanView, c1: View, d: String, e: EpgSeriesEntry) : this(b1 as Any, c1 as Any, d as Any, e as Any, n as Any)

    override fun indexAt(l: Long): Int {
        val jArr = times as LongArray
        val iIndex = AndroidVersion.findIndex(jArr, l, false)

        // A search result at or past the end of the array is reported as -1, which must not be
        // passed to timeAt because indexing with it throws.
        return if (iIndex >= jArr.size) -1 else iIndex
    }

    override fun timeAt(i: Int): Long {
        return (times as LongArray)[i]
    }

    override fun getCues(l: Long): List<CueItem> {
        val cues = owner as CueOwner
        val arrayList = ArrayList<Pair<String, String>>()

        // Each image pair's first value looks up the region in extras and its second looks up the
        // base64 data in images.
        cues.collectImages(l, cues.regionId, arrayList)

        // Text builders are keyed by region id in a TreeMap, so text cues come out in key order,
        // after all image cues.
        val content = TreeMap<String, CueItem.Builder>()

        cues.collectText(l, false, cues.regionId, content)
        cues.applyStyles(l, labels as Map<*, *>, extras as HashMap<String, EpgChannel>, cues.regionId, content)

        val collection: MutableList<CueItem> = ArrayList()

        for (next in arrayList) {
            // An image id with no data is skipped, but a missing region for an image that has data
            // throws at the !!.
            val str = (images as HashMap<*, *>)[next.second] as String? ?: continue

            val decode = Base64.decode(str, 0)
            val decodeByteArray: Bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            val epgChannel: EpgChannel = (extras as HashMap<*, EpgChannel>)[next.first]!!

            val a3 = CueItem.Builder()

            a3.bitmap = decodeByteArray
            a3.position = epgChannel.position
            // Image cues use fixed anchor and line type 0 and take their height from the region,
            // while text cues below take line type and text size from it.
            a3.positionAnchor = 0
            a3.line = epgChannel.line
            a3.lineType = 0
            a3.lineAnchor = epgChannel.lineAnchor
            a3.size = epgChannel.width
            a3.bitmapHeight = epgChannel.height
            a3.verticalType = epgChannel.verticalType

            collection.add(a3.build())

        }

        for (entry in content.entries) {
            val epgChannel: EpgChannel = (extras as HashMap<*, EpgChannel>)[entry.key]!!

            val a3 = entry.value

            val spannable = a3.text

            // The text must be a SpannableStringBuilder; the cleanup edits it in place, so the
            // built cue carries the changed text.
            val mutable = spannable as SpannableStringBuilder

            // Start and end are read after each earlier deletion, so every removal uses current
            // positions.
            val spans = mutable.getSpans(0, mutable.length, RemovedTextSpan::class.java)

            for (obj2 in spans) {
                mutable.replace(mutable.getSpanStart(obj2), mutable.getSpanEnd(obj2), "")
            }

            // Collapse runs of spaces and trim spaces around line breaks.
            var i = 0
            // A run of n spaces at i loses n-1 characters: for "a   b", i=1, i3=2, i4=4, i5=2 and
            // delete(1, 3) leaves "a b"; i then steps past the kept space.
            while (i < mutable.length) {
                if (mutable[i] == ' ') {
                    val i3 = i + 1
                    var i4 = i3

                    while (i4 < mutable.length && mutable[i4] == ' ') {
                        i4++
                    }

                    val i5 = i4 - i3
                    if (i5 > 0) {
                        mutable.delete(i, i5 + i)
                    }
                }
                i++
            }

            if (mutable.isNotEmpty() && mutable[0] == ' ') {
                mutable.delete(0, 1)
            }

            // Runs are already single spaces, so at most one space follows a line break. Traced
            // through every pass, "  Hello  \n  world \n" ends as "Hello\nworld".
            i = 0
            while (i < mutable.length - 1) {
                if (mutable[i] == '\n' && mutable[i + 1] == ' ') {
                    mutable.delete(i + 1, i + 2)
                }
                i++
            }

            if (mutable.isNotEmpty() && mutable[mutable.length - 1] == ' ') {
                mutable.delete(mutable.length - 1, mutable.length)
            }

            i = 0
            while (i < mutable.length - 1) {
                if (mutable[i] == ' ' && mutable[i + 1] == '\n') {
                    mutable.delete(i, i + 1)
                }
                i++
            }

            // Only one trailing line break is removed.
            if (mutable.isNotEmpty() && mutable[mutable.length - 1] == '\n') {
                mutable.delete(mutable.length - 1, mutable.length)
            }

            a3.line = epgChannel.line
            a3.lineType = epgChannel.lineType
            a3.lineAnchor = epgChannel.lineAnchor
            a3.position = epgChannel.position
            a3.size = epgChannel.width
            a3.textSize = epgChannel.textSize
            a3.textSizeType = epgChannel.textSizeType
            a3.verticalType = epgChannel.verticalType

            collection.add(a3.build())
        }

        return collection
    }

    /**
     * Each call resolves all four providers again and calls createLoginController, passing the
     * holder's value as the Callback2.
     */
    override fun get(): Any {

        val authController = (times as Provider<*>).get() as AuthController
        val profileManager = (labels as Provider<*>).get() as ProfileManager

        val deviceSession = (extras as Provider<*>).get() as DeviceSession
        val strings = (images as Provider<*>).get() as LocalizedStrings

        val serviceHolder = owner as ServiceHolder

        val vendingManager = VendingManager.getInstance()

        val controller = createLoginController(authController, profileManager, vendingManager, deviceSession, strings, serviceHolder.value as Callback2)
        com.bumptech.glide.manager.a_2.h(controller)

        return controller

    }

    /**
     * Counts distinct event times, the range of indices timeAt accepts.
     */
    override fun size(): Int {
        return (times as LongArray).size
    }

    override fun onError(e: Throwable) {
        // Logs the program id of the series entry this observer was built for.
        AppLogger.instance().error("c", "Error while rendering Inline info for Program id {}", (extras as EpgSeriesEntry).program.id)
    }

    override fun onSubscribe(h1: ReleaseHandle) {
        (images as CymeVanPresenter).pendingDisposable = h1
    }

    override fun onSuccess(o: Any) {
        var g = o as EpgProgramEntry

        val n = images as CymeVanPresenter
        val d = n.isShowing()
        val b1 = owner as CymeVanView

        // When the presenter is not showing, any load subscription is disposed and cleared, and
        // loadNowRunnable is removed before being posted again with no delay, so only one copy
        // stays queued; when showing, an active view just gets focus.
        if (!d) {
            val j = n.loadNowRunnable
            val g1 = n.loadSubscription

            if (g1 != null) {
                DisposableHelper.b(g1)
                n.loadSubscription = null
            }

            val i = n.handler
            i.removeCallbacks(j)
            i.postDelayed(j, 0L)
        } else if (b1.isActive()) {
            b1.focus()
        }

        val d1 = labels as String
        // An id starting with _tba_ is replaced by a new entry built from the program's start
        // time, name and duration plus the content id string.
        if (g.program.id.startsWith("_tba_")) {
            val a1 = g.program
            val name = a1.name
            val l2 = a1.start_time
            val l3 = a1.duration

            g = EpgProgramEntry(l2, name, l3, d1)
        }
        n.infoView = b1
        n.anchorView = times as View
        n.program = g
        n.contentId = d1
    }

}
