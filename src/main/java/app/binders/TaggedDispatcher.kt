/*
 * Routes many unrelated callbacks through one class: `tag` picks the behaviour and `target` holds
 * the object that behaviour acts on. Each instance must therefore be built with a tag and target
 * that match the interface it is used as. The constructors fill that pair directly or create a
 * SparseArray, a concurrent queue, an ObjectBox FavoriteData box or a text view target. `accept`,
 * `apply`, `onComplete` and `toString` switch on `tag`, while the decoder, provider, visibility
 * and favorites methods cast `target` directly. A companion object caches a reflective GhostView
 * class lookup.
 */
package app.binders

import app.cache.CachePoller
import app.di2.ApiServiceProvider
import app.error.ErrorDialog
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Consumer
import app.dispatch2.Disposable
import app.epg.ProfileDataStore as RowHeader
import app.epg.TaskHandler
import app.errors2.RequestTag
import app.epg.ProfileDataStore
import navigation.ContentNavigator
import app.cymevan.RecordingsViewModel as InlineRecordingsViewModel
import app.launcher.AppEntry
import app.launcher.RankComparator
import com.symerex.client.vending.PeriodicRefresher as Holder
import app.profiles.DeleteProfileCallback
import app.reactive.Emitter
import app.reactive.ImpressionTracker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.transition.GhostView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.RecordingsViewModel
import com.symerex.client.connect.tv.deeplink.DeepLinkProcessor
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.connect.tv.hpt.ui.CtaViewModel
import com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.FavoriteData_
import com.symerex.client.rest.data.Recording

import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil


import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.QueryBuilder

import java.lang.reflect.Method
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture

import javax.inject.Provider

import org.slf4j.Logger

import retrofit2.HttpException

class TaggedDispatcher : MediaCodecSelector, OnCompleteListener<Any>, Consumer<Any>, GhostView, Provider<Any>, BiFunction<Any, Any, Any> {

    /**
     * Each cached reflective value is paired with a `Fetched` flag, so the lookup runs at most
     * once whether it succeeded or not.
     */
    companion object {
        @JvmField
        var ghostViewClass: Class<*>? = null
        @JvmField
        var ghostViewClassFetched = false

        @JvmField
        var addGhostMethod: Method? = null
        @JvmField
        var addGhostMethodFetched = false

        @JvmField
        var removeGhostMethod: Method? = null
        @JvmField
        var removeGhostMethodFetched = false

        /**
         * Loads the GhostView class once.
         */
        @JvmStatic
        fun loadGhostViewClass() {
            if (!ghostViewClassFetched) {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (t: ClassNotFoundException) {
                    Log.i("GhostViewApi21", "Failed to retrieve GhostView class", t)
                }

                // The flag is set even after a failure, so a missing class leaves `ghostViewClass`
                // null and is not looked up again.
                ghostViewClassFetched = true
            }
        }
    }

    @JvmField
    val tag: Int
    @JvmField
    var target: Any?

    constructor(target: Any?, tag: Int) {
        this.tag = tag
        this.target = target
    }

    constructor(tag: Int) {
        this.tag = tag
        // Tag 12 starts with an empty SparseArray and tag 24 with the queue exposed by `queue`;
        // any other tag starts with a null target.
        target = when (tag) {
            12 -> SparseArray<Any>()
            24 -> ConcurrentLinkedQueue<Any?>()
            else -> null
        }
    }

    constructor(boxStore: BoxStore) {
        tag = 14
        // Tag 14 binds the FavoriteData box that `findFavoritesByProfile` queries.
        target = boxStore.boxFor(FavoriteData::class.java)
    }

    constructor(layout: LinearLayout, textView: LocalizedTextView) {
        this.tag = 2
        // Only the text view is kept, so `setVisibility` applies to it; the layout argument is not
        // stored.
        target = textView
    }

    // Keeps only the preferred video decoder: the one whose name matches, else the first flagged one
    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean
    ): List<MediaCodecInfo> {
        val decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
        // Filtering needs `target` to be a Pair whose first value is a Boolean switch and whose
        // second is the preferred decoder name. Only MIME types containing "video"
        // (case-sensitive) are filtered, so "audio/mp4a-latm" gets the full list.
        if (mimeType.contains("video", false) && (target as Pair<*, *>).first as Boolean) {
            val preferred = decoderInfos.firstOrNull { it.name == (target as Pair<*, *>).second }
                ?: decoderInfos.firstOrNull { it.hardwareAccelerated }
            // With neither a match on `name` nor any hardware-accelerated entry, the full list is kept.
            return if (preferred != null) mutableListOf(preferred) else decoderInfos
        }
        return decoderInfos
    }

    override fun onChildAttached(p0: ViewGroup?, p1: View?) {
    }

    override fun accept(o: Any) {
        when (tag) {
            7 -> {
                val apps = o as Set<AppEntry>
                AppLogger.getInstance().debug("Apps", "Loaded Apps: $apps")
                val viewModel = target as AppsFragment

                // A fragment without a context is not attached, so the rows are left unchanged
                // rather than letting `requireContext` throw.
                if (viewModel.getContext() != null) {

                    val ctx = viewModel.requireContext()
                    val r = ctx.resources

                    val setApps = apps.toMutableSet()

                    val clsNames = r.getStringArray(R.array.remove_apps)
                    val moveToBottomPkgs = r.getStringArray(R.array.move_to_bottom_apps)

                    // Apps are indexed by the package of their launch component. Entries without
                    // one are never matched by the lists below, and when two apps share a package
                    // the later one in iteration order wins.
                    val byPackage = LinkedHashMap<String, AppEntry>()
                    val moveToBottom = ArrayList<AppEntry>()
                    for (e in setApps) {
                        val intent = e.launchIntent
                        val comp = intent?.component
                        val pkg = comp?.packageName
                        if (pkg != null) byPackage[pkg] = e
                    }

                    // Remove technical packages
                    for (cls in clsNames) {
                        val hit = byPackage[cls]
                        if (hit != null) setApps.remove(hit)
                    }

                    // Take the "move-to-bottom" apps out of the main list into their own row
                    for (pkg in moveToBottomPkgs) {
                        val hit = byPackage[pkg]
                        if (hit != null) {
                            setApps.remove(hit)
                            moveToBottom.add(hit)
                        }
                    }

                    val appsList = setApps.toMutableList().sortedWith(RankComparator(0))

                    val myAppPackage = ctx.packageName

                    // Exclude self from the list

                    val filteredAppsList =
                        appsList.filter { !it.launchIntent?.component?.packageName.equals(myAppPackage, true) }

                    val rows: ArrayList<ListRow> = ArrayList()

                    val strings = viewModel.strings

                    // Row 0: the "move-to-bottom" apps, shown first if present
                    if (!moveToBottom.isEmpty()) {
                        val row0 = ArrayObjectAdapter(viewModel.appPresenter)
                        row0.setItems(moveToBottom, null)
                        val label = strings.getString(R.string.my_apps_row_more)
                        val header = RowHeader(label, 0)

                        // The move-to-bottom row always takes id 0, while the chunked rows use
                        // `rowId + 1`, so the ids never collide.
                        rows.add(ListRow(0L, header, row0))
                    }

                    // Subsequent rows: the rest, 4 per row
                    var rowId = 0
                    // Example: 10 remaining apps give rows of 4, 4 and 2 with ids 1, 2 and 3, and
                    // only the first of those carries the apps header.
                    for (e in filteredAppsList.chunked(4)) {
                        val adapter = ArrayObjectAdapter(viewModel.appPresenter)
                        adapter.setItems(e, null)

                        val header: RowHeader? =
                            if (rowId == 0) RowHeader(strings.getString(R.string.menu_apps), 0) else null

                        rows.add(ListRow((rowId + 1).toLong(), header, adapter))
                        rowId++
                    }

                    // If the fragment's rows adapter is null, the built rows are discarded.
                    viewModel.rowsAdapter?.setItems(rows, null)
                }
            }
            8 -> {
                val obj = target as Holder
                val r = o as Throwable
                (obj.logger as Logger).error("Periodic Refresher: Error in startPeriodicRefresh $r")
            }
            10 -> {
                val recordingsViewModel = target as InlineRecordingsViewModel
                recordingsViewModel.statusMessages.postValue("recently-recorded")
            }
            11 -> {
                val r = o as Throwable
                val rec = target as CachePoller

                rec.logger.error("Cache Polling: Error in getCacheBusterResponse(): $r")

                val item: String
                val eventBuilder: RequestTag

                // HTTP failures are reported with sequence 1 and their status code; any other
                // error uses sequence 2 with no status.
                if (r is HttpException) {
                    eventBuilder = RequestTag("CB")
                    eventBuilder.sequence = 1
                    eventBuilder.httpStatus = r.code()
                    item = eventBuilder.buildKey()
                } else {
                    eventBuilder = RequestTag("CB")
                    eventBuilder.sequence = 2
                    item = eventBuilder.buildKey()
                }

                CachePoller.reportError("NA", item, "false")
            }
            15 -> {
                val r = o as Throwable
                AppLogger.getInstance().debug(
                    "ParentalControlsUseCasePerformer",
                    "Error while performsChangePin " + r.localizedMessage
                )
                val parentalControlsUseCasePerformer = target as ParentalControlsUseCasePerformer

                parentalControlsUseCasePerformer.viewInterface.dismissLoading()
                parentalControlsUseCasePerformer.handlePerformerError(r)
            }
            16 -> {
                // `o` holds the failed recordings and `target` the whole batch. Batch items not
                // in `o` get "delete", and then every item in `o` gets "update".
                val failed = o as List<Recording>
                val list = target as Iterable<Recording>
                val targetIterator = list.iterator()

                while(targetIterator.hasNext()) {
                    val deleted = targetIterator.next()
                    // Membership uses List.contains, so Recording equality decides which batch
                    // items count as failed, and each check scans the whole failed list.
                    if (!failed.contains(deleted)) {
                        RecordingManager.modifyLocalRecording(deleted, "delete", false)
                    }
                }

                val failedIterator: Iterator<*> = failed.iterator()

                while(failedIterator.hasNext()) {
                    val item: Recording = failedIterator.next() as Recording
                    RecordingManager.modifyLocalRecording(item, "update", false)
                }
            }
            17 -> {
                target as SeriesRecordingTask
            }
            18 -> {
                val seriesOptionsPresenter = target as SeriesOptionsPresenter
                seriesOptionsPresenter.navigator.navigateBack()
            }
            20 -> {
                val res = o as QuotaChange
                val viewModel = target as RecordingsViewModel
                viewModel.recordings.postValue(res)
            }
            21 -> {
                val contentData = o as ContentData
                val deepLinkProcessor = target as DeepLinkProcessor

                deepLinkProcessor.navigator.setLoading(true)
                deepLinkProcessor.navigator.reset()
                val isReplay = contentData.isReplay()
                ContentNavigator.playContent(contentData, deepLinkProcessor.navigator, deepLinkProcessor.origin, isReplay)
            }
            22 -> {
                val r = o as Throwable
                val uiModel = target as CtaViewModel

                val errorMsg = "Error scheduling preloading: $r"

                uiModel.showError(errorMsg)
            }
            27 -> (target as ImpressionTracker).onNext(o)
            else -> {
                val r = o as Throwable
                AppLogger.getInstance().debug("NET003DEBUG", "Delete Profile Model profile remove error: {}", r)
                val viewModel = (target as TaskHandler).listener as DeleteProfileCallback
                AppLogger.getInstance().debug("NET003DEBUG", "Error while deleting profile:", r)
                // The host state is reset before the error dialog is shown on the error handler's
                // fragment activity.
                viewModel.host.resetState()
                AppLogger.getInstance().error("a", "Error while deleting profile: " + r.message)
                val errorMsg = "Error while deleting profile: $r"
                val errorHandler = viewModel.errorHandler
                AppLogger.getInstance().debug("NET003DEBUG", "ManageProfilesFragment.handleError()")
                val dialogBuilder = ErrorDialog.Builder(errorMsg)
                dialogBuilder.titleRes = 2132018028
                dialogBuilder.buttonRes = 2132017463
                dialogBuilder.markError()
                dialogBuilder.show(errorHandler.fragment.activity)
            }
        }
    }

    /**
     * Needs the tag 14 instance, whose target is the FavoriteData box. The built query is closed
     * by `use` once `find` returns, and a profile with no favorites yields an empty list.
     */
    fun findFavoritesByProfile(profileId: String): List<FavoriteData> {
        val builder: QueryBuilder<FavoriteData> = (target as Box<FavoriteData>).query()
        builder.equal(FavoriteData_.profileId, profileId)

        return builder.build().use { it.find() }
    }

    override fun get(): Any {
        // The cast only checks that `target` is an ApiServiceProvider and throws
        // ClassCastException otherwise; each call returns a new ProfileDataStore(0).
        target as ApiServiceProvider
        return ProfileDataStore(0)
    }

    override fun apply(p0: Any, p1: Any): Any {
        // Every tag except 23 forwards both arguments to the target's `accept`, with the second
        // cast to Emitter, and returns the first unchanged.
        if (tag != 23) {
            val dispatchListener = target as Disposable

            dispatchListener.accept(p0, p1 as Emitter)
            return p0
        }

        val p1Casted = p1 as CtaUiModel
        // Tag 23 copies `isTitleAvailable` from the second model onto the target model and returns
        // that same target instance.
        return (target as CtaUiModel).apply {
            isTitleAvailable = p1Casted.isTitleAvailable
        }
    }

    override fun onComplete(p0: Task<Any>) {
        when (tag) {
            // Tag 3 cancels the scheduled future without interrupting a running task; every other
            // tag counts down a latch so a thread waiting on it can proceed.
            3 -> (target as ScheduledFuture<*>).cancel(false)
            else -> {
                val latch = target as CountDownLatch
                latch.countDown()
            }
        }
    }

    /**
     * `target` must be a View; for the LinearLayout constructor this is the text view.
     */
    override fun setVisibility(visibility: Int) {
        (target as View).visibility = visibility
    }

    override fun toString(): String {
        return when (tag) {
            // Tag 25 expects a String target, so "init" gives Phase('init'); other tags use the
            // default Object text.
            25 -> "Phase('" + (target as String) + "')"
            else -> super.toString()
        }
    }

    /** Tag 24: the queue of the most recent RETA events that NetworkLogger publishes first. */
    @Suppress("UNCHECKED_CAST")
    val queue: ConcurrentLinkedQueue<model.RetaEvent>
        get() = target as ConcurrentLinkedQueue<model.RetaEvent>
}
