/*
 * Bundles several unrelated callback roles into one class. Each role is picked by the integer type
 * set in a constructor and works on the single untyped targetSize field, which every role casts to
 * the collaborator it expects. The RxJava, OkHttp, Inject and Tasks interfaces are implemented by
 * switching on type or by assuming one fixed target class. A cast that does not match what the
 * constructor stored throws ClassCastException at call time. The SNTP query builds a request,
 * sends it, and decodes and checks the reply with the companion helpers. Row building caches
 * presenters per layout type in a SparseArray held in targetSize.
 */
package app.dispatch3

import com.symerex.client.connect.core.epg.fromChannel
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import android.content.Context
import android.os.SystemClock
import android.util.SparseArray
import android.util.TimingLogger
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.leanback.widget.ListRow
import androidx.room.Room
import androidx.room.RoomDatabase

import app.blackout.BlackoutRangeChecker as BlackoutPoller
import app.drm.PlaybackCheck

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.common.util.concurrent.SettableFuture
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.RetaLogManager as RetaLogBridge
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.MediaPlaybackHelper as MediaFilters
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.pcd.CarouselModuleModel
import com.symerex.client.connect.core.recording.ManageRecordingsModel
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.tv.BrowseController
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler as TvDeepLinkHandler
import com.symerex.client.connect.tv.multiview.viewmodel.MultiViewViewModel as MultiviewViewModel
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.RestUtil
import com.symerex.client.rest.data.SeriesRecording
import com.tivo.kmm.reta.log.LogLevel

import app.details2.DismissHandler as DetailsDismissAction
import moviedetails.MovieDetailsPresenter as DetailsPageObserver
import app.errors2.RequestTag as DiagnosticCode
import app.error.ErrorDialog
import app.cache.CacheBusterListener

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Arrays
import java.util.Collections

import javax.inject.Provider

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import app.playback5.PlaybackHelper
import app.player2.ContentProgress
import programs.ProgramDataSource
import app.recording.series.RecordKeyController
import app.rows.RowUtils
import app.text.MessageText as ThrowableText
import app.aggregator.tiles.TileSection
import app.epg.GalmetiaManager
import app.epg.ProfileDataStore
import app.tv.filter.AdapterConfig
import app.tv.filter.AdapterConfigBuilder
import app.tv.filter.RowPresenterWrapper

class TaskDispatcher : Callback, PlaybackCheck, Consumer<Any>, ProgramDataSource, CompletableObserver,
    Predicate<Any>,
    Provider<Any?>, SuccessContinuation<Any?, Any?> {

    // Selects which of the callbacks below this instance acts as.
    @JvmField
    val type: Int

    /**
     * Holds whatever collaborator or state the chosen role needs: a future, model, provider, list,
     * map, presenter cache or SNTP buffer copy. The role's code alone decides what class it must
     * be.
     */
    @JvmField
    var targetSize: Any? = null

    constructor(marker: Byte, type: Int) {
        this.type = type
    }

    /**
     * Only type and target are stored here.
     */
    constructor(type: Int, source: Any?, target: Any?) {
        this.type = type
        targetSize = target
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        targetSize = target
    }

    /**
     * Type 1 is the role used by checkAvailable, which reads the account suspension flag from this
     * ProfileManager.
     */
    constructor(profileManager: ProfileManager) {
        type = 1
        targetSize = profileManager
    }

    constructor(guideApi: GuideAPI) {
        type = 19
        targetSize = guideApi
    }

    /**
     * Type 29 owns a fresh list that addItem and addAllItems append to. The capacity only presizes
     * it.
     */
    constructor(capacity: Int) {
        type = 29
        targetSize = ArrayList<Any?>(capacity)
    }

    /**
     * Type 2 starts with an empty map. test's non-11 branch casts targetSize to HashMap, and
     * LinkedHashMap satisfies that cast.
     */
    constructor() {
        type = 2
        targetSize = LinkedHashMap<Any?, Any?>()
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun validateSntpResponse(leapIndicator: Byte, mode: Byte, stratum: Int, transmitTime: Long) {
            // The leap indicator comes from the top two bits of byte 0; the value 3 means the
            // server's clock is unsynchronized.
            if (leapIndicator == 3.toByte()) {
                throw IOException("SNTP: Unsynchronized server")
            }
            // Only replies whose mode field is 4 or 5 (server or broadcast) get past this check,
            // so a client-mode echo is refused.
            if (mode != 4.toByte() && mode != 5.toByte()) {
                throw IOException(CoreHandler.appendInt(mode.toInt(), "SNTP: Untrusted mode: "))
            }
            // Accepted strata are 1 through 15. Zero and anything above 15 are rejected.
            if (stratum == 0 || stratum > 15) {
                throw IOException(CoreHandler.appendInt(stratum, "SNTP: Untrusted stratum: "))
            }
            // transmitTime arrives already converted by readNtpTimestamp, which returns 0 when
            // both raw words are zero.
            if (transmitTime == 0L) {
                throw IOException("SNTP: Zero transmitTime")
            }
        }

        /**
         * Reads four bytes at offset as one big-endian unsigned 32-bit value. Each Kotlin Byte is
         * signed, so a set high bit gives a negative Int that must be moved back into 128..255.
         * For example, bytes 0x80,0,0,1 give b0 = -128, then 0 + 128 = 128, and the result is
         * 2147483649. Four bytes from offset must exist, or the array access throws.
         */
        @JvmStatic
        fun readUnsignedInt(offset: Int, response: ByteArray): Long {
            var b0 = response[offset].toInt()
            if (b0 and 0x80 == 0x80) {
                b0 = b0 and 0x7F
                b0 += 0x80
            }
            var b1 = response[offset + 1].toInt()
            if (b1 and 0x80 == 0x80) {
                b1 = b1 and 0x7F
                b1 += 0x80
            }
            var b2 = response[offset + 2].toInt()
            if (b2 and 0x80 == 0x80) {
                b2 = b2 and 0x7F
                b2 += 0x80
            }
            var b3 = response[offset + 3].toInt()
            if (b3 and 0x80 == 0x80) {
                b3 = b3 and 0x7F
                b3 += 0x80
            }
            // Shifting as Long keeps b0 values of 128 and above from becoming negative.
            return (b0.toLong() shl 24) + (b1.toLong() shl 16) + (b2.toLong() shl 8) + b3
        }

        // Converts an NTP timestamp (seconds since 1900 plus a 32-bit fraction) to Unix milliseconds.
        @JvmStatic
        fun readNtpTimestamp(offset: Int, response: ByteArray): Long {
            // Reads eight bytes: whole seconds at offset and the 32-bit fraction at offset+4.
            val seconds = readUnsignedInt(offset, response)
            val fraction = readUnsignedInt(offset + 4, response)
            // An all-zero timestamp stays 0 rather than mapping to a negative time before 1970.
            // For example, seconds 2208988801 and fraction 0x80000000 give 1000 + 500 = 1500 ms.
            val serverTimestamp = if (seconds == 0L && fraction == 0L) {
                0L
            } else {
                (seconds - 2208988800L) * 1000 + fraction * 1000 / 0x100000000L
            }
            return serverTimestamp
        }
    }

    override fun getType(): Int {
        // Returns 18 whatever value the type field holds.
        return 18
    }

    /**
     * This check never resolves anything. It always emits false.
     */
    override fun checkAndResolve(): Observable<Boolean> = Observable.just(false)

    /**
     * Emits true only when the ProfileManager in targetSize reports the account as not suspended.
     */
    override fun checkAvailable(): Observable<Boolean> =
        Observable.just(!(targetSize as ProfileManager).isAccountSuspended)

    override fun test(t: Any): Boolean {
        when (type) {
            // Type 11 matches ContentData against the home filter while home mode is on, and
            // against the default filter otherwise.
            11 -> {
                val src = t as ContentData
                return if (MediaFilters.isInHomeMode()) {
                    MediaFilters.homeFilter.matches(src)
                } else {
                    MediaFilters.defaultFilter.matches(src)
                }
            }
            else -> {
                // Every other type treats the item as a SeriesRecording. It passes only when the
                // map in targetSize has a non-null value for that series id.
                val recording = t as SeriesRecording
                return (targetSize as HashMap<Any?, Any?>)[recording.series_id] != null
            }
        }
    }

    override fun then(task: Any?): Task<Any?> {
        // Ignores its input and hands back the task from the SettingsProvider's settings source in
        // targetSize.
        return (targetSize as app.crash.settings.SettingsProvider).settingsTask.get().task
    }

    override fun toString(): String {
        when (type) {
            9 -> {
                // Type 9 prints the stored Int, or a not-initialized note when targetSize is still
                // null.
                val value = targetSize as Int?
                return "NotNullProperty(" + (if (value != null) "value=" + value else "value not initialized yet") + ")"
            }
            else -> return super.toString()
        }
    }

    override fun accept(p1: Any) {
        when (type) {
            // Type 3 logs a blackout polling failure together with the channel's name and id. The
            // Throwable is not rethrown.
            3 -> {
                val t = p1 as Throwable
                t.printStackTrace()
                val recordingKey = (targetSize as BlackoutPoller).channel
                BlackoutPoller.log(
                    StringBuilder("Error polling blackout range for channel ").append(recordingKey.name).append(" - ")
                        .append(recordingKey.id).append(": ").append(t).toString()
                )
            }
            // Type 8 resets the stored EPG cache flush timestamp to 0 only when the emitted
            // Boolean is false. commit() writes synchronously.
            8 -> if (!(p1 as Boolean)) {
                (targetSize as CacheBusterListener).preferences.editor
                    .putLong("epg_cache_flush_timestamp", 0L).commit()
            }
            // Type 13 runs once a channel has passed the debounce. It starts playback through a
            // PlaybackHelper built from the two controllers held by the GalmetiaManager.
            13 -> {
                val channel = p1 as Channel
                AppLogger.instance().verbose("ChannelChangeHelper", "channel $channel passed debounce")
                val helper = targetSize as GalmetiaManager
                AppLogger.instance().mark()
                val number = channel.number
                val displayName = channel.name
                AppLogger.instance()
                    .debug(
                        "ChannelChangeHelper",
                        "channel change: play channel ref id {} media id {} ({} - {})",
                        channel.id,
                        channel.mediaId,
                        number,
                        displayName
                    )
                // The TimingLogger records splits from this point so playback start time can be
                // measured. It travels with the ContentProgress.
                val timer = TimingLogger("PlaybackStartTime", "channel change")
                timer.addSplit("determined channel to play")
                val content = ContentDataMapper.fromChannel(channel)
                val playbackHelper = PlaybackHelper(
                    helper.second as BrowseController,
                    helper.first as com.symerex.client.connect.tv.TvControllerFragment
                )
                val progress = ContentProgress(content)
                progress.timer = timer
                // autoResume is turned off, so a channel change starts fresh instead of resuming
                // earlier progress.
                progress.autoResume = false
                playbackHelper.startPlayback(progress)
            }
            // Type 15 passes an error into a suspended coroutine, which resumes by throwing it.
            15 -> {
                val throwable = p1 as Throwable
                (targetSize as kotlin.coroutines.Continuation<Any?>).resumeWith(Result.failure(throwable))
            }
            16 -> (targetSize as CarouselModuleModel).mCarouselCache.clear()
            17 -> (targetSize as ManageRecordingsModel).recordingsByType.clear()
            // Type 20 forwards the connectivity flag to the NetworkManager.
            20 -> {
                val success = p1 as Boolean
                (targetSize as NetworkManager).onConnectivityChanged(success)
            }
            // The navigator is flagged as coming from a deep link before the content is opened, so
            // the flag is in place when openContent runs.
            21 -> {
                val content = p1 as ContentData
                val handler = targetSize as TvDeepLinkHandler
                handler.navigator.setFromDeepLink(true)
                handler.navigator.openContent(content, null)
            }
            22 -> {
                val message = "Error loading multiview channels! $p1"
                MultiviewViewModel.logError(message)
            }
            // Type 25 passes the error on to the wrapped Observer.
            25 -> {
                val throwable = p1 as Throwable
                (targetSize as Observer<*>).onError(throwable)
            }
            else -> {
                // Any type without its own branch is treated as a tenant map update. Providers are
                // rebuilt from the map values in the map's iteration order, then the provider list
                // listener is told.
                val newTenants = p1 as Map<*, *>
                AppLogger.instance().debug("OttAppProvider", "Updating Providers list")
                val orderedTenants = newTenants.values.toList()
                OttAppProvider.updateProviders(targetSize as OttAppProvider, orderedTenants)
                AppManager.dependencies.providerListListener().onProvidersChanged()
            }
        }
    }

    /**
     * Completes the SettableFuture in targetSize with the network failure. onResponse completes
     * the same future with the Response, so only one of the two takes effect per call.
     */
    override fun onFailure(call: Call, e: IOException) {
        val future = targetSize as SettableFuture<Any?>
        future.setException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        val future = targetSize as SettableFuture<Any?>
        future.set(response)
    }

    /**
     * Builds the error dialog for a page load failure. A NET diagnostic string is attached only
     * when RestUtil can extract a code from the throwable; otherwise the diagnostic is empty.
     */
    override fun onError(throwable: Throwable) {
        AppLogger.instance().error("c", ThrowableText.withMessage("Failed to Load Page with exception:", throwable))
        val activity = (targetSize as DetailsPageObserver).activity
        val code = RestUtil.diagnosticCode(throwable)
        val diagnostic: String
        if (code == null) {
            diagnostic = ""
        } else {
            val diagnosticCode = DiagnosticCode("NET")
            diagnosticCode.code = code
            diagnosticCode.setCause(throwable)
            diagnostic = diagnosticCode.build()
        }
        val dialog = ErrorDialog.Builder(ThrowableText.withMessage("Failed to load page with error: ", throwable))
        dialog.setDiagnostic(diagnostic)
        dialog.prepare()
        dialog.setActivity(activity)
        // The dismiss action is bound to the same activity the dialog is shown in.
        dialog.action = DetailsDismissAction(activity, 0)
        dialog.show()
    }

    override fun onSubscribe(d: Disposable) {
    }

    /**
     * Type 5 simply returns the stored value. Every other type builds the EPG Room database from
     * the Context supplied by the wrapped Provider, and does so again on each call.
     */
    override fun get(): Any? = when (type) {
        5 -> targetSize
        else -> {
            val context = (targetSize as Provider<*>).get() as Context
            val appContext = context.applicationContext
            val builder = Room.databaseBuilder(appContext, EPGRoomDatabase::class.java, "symerex-room-db-v2")
            builder.allowMainThreadQueries()
            // When the schema version changes and no migration is registered, Room drops and
            // recreates the tables, losing stored EPG data.
            builder.fallbackToDestructiveMigration()
            builder.build()
        }
    }

    override fun onComplete() {
    }

    fun addItem(item: Any?) {
        (targetSize as ArrayList<Any?>).add(item)
    }

    /**
     * Builds a leanback row from a tile section. It caps the row at the configured maximum and may
     * append a See More action item.
     */
    fun createRow(
        section: TileSection,
        keyCode: RecordKeyController
    ): ListRow {
        val items = section.items.orEmpty()
        val type = RowUtils.getLayoutType(section.layoutType)
        var containsPoster = false
        // Layout type 2 counts as a poster row from the start.
        if (type == 2) {
            containsPoster = true
        }
        var adapter = androidx.leanback.widget.ArrayObjectAdapter(getRecordPresenter(type, keyCode))
        val maxItemsInRow = AppManager.dependencies.getClientConfig()
            .getInt("max_items_in_featured_row")
        for (item in items) {
            if (!containsPoster) {
                // For layout type 0, the first item with a poster image switches the row to the
                // type 2 presenter. Items already added are copied into the new adapter, and
                // containsPoster keeps this from happening twice.
                if (type == 0) {
                    if (ContentImages.findImage(item, "poster") != null) {
                        val previous = adapter
                        adapter = androidx.leanback.widget.ArrayObjectAdapter(getRecordPresenter(2, keyCode))
                        adapter.addAll(0, previous.unmodifiableList<Any>())
                        containsPoster = true
                    }
                }
            }
            adapter.add(item)
            // The cap is checked after each add, so a non-empty section always gets at least one
            // item. For example, with a maximum of 3 and 5 items, 3 are added.
            if (adapter.size() >= maxItemsInRow) {
                break
            }
        }
        // Compares the section's full item count with the cap. In the 3-of-5 example this is true,
        // so with showMoreTile set the row ends up with 4 entries.
        val maxItemsReached = items.size > maxItemsInRow
        if (section.showMoreTile && maxItemsReached) {
            val contentData =
                ContentDataMapper.createActionItem(AppManager.dependencies.getLocalizedStrings().getString(2132018112), "See More")
            adapter.add(contentData)
        }
        val scrollStateProvider = if (section.showHeader) {
            ProfileDataStore(section.title, 0)
        } else {
            null
        }
        // Rows that gained a poster are wrapped in RowPresenterWrapper; all other rows stay plain
        // ListRows.
        return if (containsPoster) {
            RowPresenterWrapper(scrollStateProvider, adapter)
        } else {
            ListRow(scrollStateProvider, adapter)
        }
    }

    /**
     * Caches one AdapterConfig per layout type in the SparseArray held by targetSize. keyCode is
     * used only when the entry is first created; later calls get the cached presenter whatever
     * keyCode they pass.
     */
    fun getRecordPresenter(type: Int, keyCode: RecordKeyController): AdapterConfig {
        val presenterMap = targetSize as SparseArray<AdapterConfig>
        if (presenterMap[type] == null) {
            val presenter = AdapterConfigBuilder(type)
            presenter.tvRecordButtonPresenter = keyCode
            presenterMap.put(type, AdapterConfig(presenter))
        }
        return presenterMap[type]
    }

    /**
     * Appends arrays, collections, iterables or iterators to the list in targetSize. Null is
     * ignored, and any other type throws UnsupportedOperationException.
     */
    fun addAllItems(items: Any?) {
        if (items == null) {
            return
        }
        val target = targetSize as ArrayList<Any?>
        if (items is Array<*>) {
            if (items.size > 0) {
                target.ensureCapacity(target.size + items.size)
                Collections.addAll(target, *items)
            }
        } else if (items is Collection<*>) {
            target.addAll(items)
        } else if (items is Iterable<*>) {
            for (item in items) {
                target.add(item)
            }
        } else {
            if (items !is Iterator<*>) {
                throw UnsupportedOperationException("Don't know how to spread " + items.javaClass)
            }
            while (items.hasNext()) {
                target.add(items.next())
            }
        }
    }

    // Asks an SNTP server for the time and returns the corrected current time in Unix milliseconds.
    @Throws(IOException::class)
    fun queryNtpTime(): Long {
        // requestTicks first holds the monotonic time of sending, then is reused for the corrected
        // result.
        var requestTicks: Long
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            // A reply slower than 1000 ms makes receive throw SocketTimeoutException, which is an
            // IOException and leaves the method.
            socket.soTimeout = 1000
            val address = InetAddress.getByName("pool.ntp.org")
            val buffer = ByteArray(48)
            // targetSize is given a copy of the 48-byte buffer before it is filled. After a reply
            // arrives it is replaced by a copy of the response.
            targetSize = buffer.clone()
            val request = DatagramPacket(buffer, 48, address, 123)

            // Leap indicator 0, version 3, client mode
            buffer[0] = 27

            val requestTime = System.currentTimeMillis()
            requestTicks = SystemClock.elapsedRealtime()

            // The client's transmit timestamp goes in bytes 40 to 47. A wall clock reading of 0
            // sends zeros there.
            if (requestTime == 0L) {
                Arrays.fill(buffer, 40, 48, 0.toByte())
            } else {
                val seconds = requestTime / 1000L
                // Milliseconds are scaled to a 2^32 fraction. For example, 1500 ms gives 1 second
                // and fraction 0x80000000. Only the top three fraction bytes are kept; byte 47
                // gets a random value.
                val fraction = ((requestTime - seconds * 1000L) * 0x100000000L) / 1000L
                val ntpSeconds = seconds + 2208988800L
                buffer[40] = (ntpSeconds shr 24).toByte()
                buffer[41] = (ntpSeconds shr 16).toByte()
                buffer[42] = (ntpSeconds shr 8).toByte()
                buffer[43] = ntpSeconds.toByte()
                buffer[44] = (fraction shr 24).toByte()
                buffer[45] = (fraction shr 16).toByte()
                buffer[46] = (fraction shr 8).toByte()
                buffer[47] = (Math.random() * 255.0).toInt().toByte()
            }

            socket.send(request)

            // The reply is read into the same buffer, overwriting the request bytes.
            val response = DatagramPacket(buffer, 48)
            socket.receive(response)
            val responseTicks = SystemClock.elapsedRealtime()
            // Wall time at receipt is derived from the monotonic elapsed ticks, so a clock change
            // during the round trip does not skew it.
            val timeNow = requestTime + (responseTicks - requestTicks)
            val responseTime = buffer.clone()
            targetSize = responseTime
            val b0 = responseTime[0]
            val stratum = responseTime[1].toInt() and 0xFF
            val originateTime = readNtpTimestamp(24, responseTime)
            val receiveTime = readNtpTimestamp(32, responseTime)
            val transmitTime = readNtpTimestamp(40, responseTime)
            // The leap indicator comes from bits 7 to 6 and the mode from bits 2 to 0. The version
            // bits are not checked.
            validateSntpResponse(((b0.toInt() shr 6) and 3).toByte(), (b0.toInt() and 7).toByte(), stratum, transmitTime)
            // The standard offset is ((server receive - originate) + (server transmit - local
            // receive)) / 2. For example, originate 1000, receive 1600, transmit 1610 and timeNow
            // 1210 give (600 + 400) / 2 = 500, so 1710 is returned.
            val clockOffset =
                (receiveTime - originateTime + (transmitTime - timeNow)) / 2
            requestTicks = timeNow + clockOffset
        } finally {
            // The socket is closed on success, timeout or validation failure alike.
            socket?.close()
        }
        return requestTicks
    }

    /**
     * Passes the message on to the RetaLogBridge in targetSize at the given level. When an
     * exception is present, its message is appended in brackets.
     */
    fun log(level: LogLevel, tag: String, logMessage: String, exception: Exception?) {
        val target = targetSize as RetaLogBridge
        if (exception != null) {
            RetaLogBridge.logWithLevel(target, tag, "$logMessage [${exception.message}]", level)
        } else {
            RetaLogBridge.logWithLevel(target, tag, logMessage, level)
        }
    }

    override fun isBlocking(): Boolean {
        // Always reports a non-blocking check.
        return false
    }

}
