/*
 * One class stands in for many small callbacks. Each instance pairs an integer kind with a target
 * object, and each interface method it implements (RxJava consumers and predicate, a Leanback
 * click listener, a Media3 listener event, an OkHttp logger, and app-check and error listeners)
 * casts the target to the type that path expects and calls into it. Both accept methods and
 * onError switch on kind, while onItemClicked, onFailed, test and log ignore kind and assume one
 * fixed target type. An instance holds only its kind and target, both fixed at construction, and a
 * target that does not match the path taken raises a ClassCastException.
 */
package app.browse

import com.symerex.client.connect.core.epg.fromChannel
import androidx.media3.common.Player
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import android.content.ActivityNotFoundException
import android.util.Log
import android.util.TimingLogger
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ListRow
import callbacks.AppCheckHelper
import callbacks.ErrorReporter
import app.recents.MultiTaskRunnable as RunnableDispatcher
import com.google.firebase.encoders.EncodingException
import com.symerex.client.connect.core.AppInitializer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.RecentsHelper as RecentsPoster
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger as LogManager
import com.symerex.client.connect.core.log.event.screen.ThirdPartyAppLaunchClickEvent
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import com.symerex.client.connect.core.pcd.PcdDataList
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.sequencer.tasks.AppCheckTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.GeoFenceCheck
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.OptionalResult
import com.symerex.client.connect.mobile.epg.LiveFragment
import com.symerex.client.connect.tv.launcher.apps.ui.AppsFragment
import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.util.StringUtils as CollectionUtils
import app.screens.PlaybackBaseFragment
import app.cymevan.CymeVanModule
import app.launcher.AppEntry
import okhttp3.logging.HttpLoggingInterceptor
import pcdui.PcdListFragment
import playbackui.PlaybackFragment
import player.PlayerController
import app.content3.RecentsItem as RecentActivity
import app.content3.RecentsRepositoryImpl as RecentsSynchronizer
import seriesdetail.SeriesDetailModel
import app.playback5.PlaybackHelper
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * kind selects the branch inside the methods that switch on it, and target is the object that
 * branch acts on; because target is typed Any, the caller must pass exactly the type that branch
 * casts to.
 */
class CallbackDispatcher2 private constructor(val kind: Int, val target: Any) :
    io.reactivex.rxjava3.functions.BiConsumer<Any, Any>, ListenerSet.Event<Any>, io.reactivex.rxjava3.functions.Consumer<Any>, BaseOnItemViewClickedListener<Row>, AppCheckHelper.Listener,
    io.reactivex.rxjava3.functions.Predicate<Any>, HttpLoggingInterceptor.Logger, ErrorReporter.Listener {
    /**
     * Same as the primary constructor with the arguments in the other order, for callers that pass
     * the target first.
     */
    constructor(target: Any, kind: Int) : this(kind, target)

    /**
     * Builds a kind 2 instance; the event time and the long value are not kept.
     */
    constructor(eventTime: AnalyticsListener.EventTime, target: Any, value: Long) : this(2, target)

    /**
     * Builds a kind 1 instance with the list as its target; the event time is not kept.
     */
    constructor(eventTime: AnalyticsListener.EventTime, target: List<*>) : this(1, target)

    /**
     * Wraps the failure in a SimpleException so the app check task finishes with an error.
     */
    override fun onFailed() {
        (target as AppCheckTask).taskError(SimpleException("App Check Failed"))
    }

    /**
     * Only AppEntry items react; a click on any other item, or on a null item, does nothing.
     */
    override fun onItemClicked(viewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val fragment = target as AppsFragment
        if (item is AppEntry) {
            try {
                val intent = item.launchIntent
                val context = fragment.context
                // The package name for the analytics event is resolved through the package
                // manager, falling back to NA when there is no context, no launch intent or no
                // matching activity.
                val packageName = if (context != null) {
                    item.launchIntent?.resolveActivity(context.packageManager)?.packageName ?: "NA"
                } else {
                    "NA"
                }
                // The click event is logged before the launch, so it is recorded even when
                // starting the activity then throws.
                LogManager.getInstance().logEvent(
                    ThirdPartyAppLaunchClickEvent(
                        "APPS",
                        packageName,
                        item.label.toString()
                    )
                )
                intent?.let {
                    fragment.activity?.startActivity(it)
                }
                // This runs even for an entry without a launch intent, which is then counted as
                // launched though nothing opens; a null launchItemsManager skips the call.
                fragment.launchItemsManager?.onItemLaunched(item)
            } catch (e: ActivityNotFoundException) {
                // A missing activity shows a short toast instead of crashing, and in that case the
                // launch is not passed to launchItemsManager.
                ToastHelper.show(
                    fragment.requireContext(),
                    fragment.strings.getString(2132017336),
                    ToastHelper.Duration.SHORT
                )
            }
        }
    }

    /**
     * Kind 0 appends a loaded page to a PagedContentRow and builds any new grid rows; every other
     * kind hands PCD data and an Int page value to a PcdListFragment.
     */
    override fun accept(o: Any, o1: Any) {
        when (kind) {
            0 -> {
                val list = o as List<Any?>
                val builder = target as PagedContentRow
                val items = builder.items
                // The builder's item list keeps every item loaded so far, so each page is appended
                // to it.
                items.addAll(list)
                val columns = BrowseBaseFragment.columnCount
                val rowsAdapter = builder.itemAdapter
                // Starting at the adapter's current size means only rows not yet built are added.
                var rowIndex = rowsAdapter.size()
                // While more items can still arrive only full rows are shown.
                val rowCount =
                    (if (builder.dataSource.hasMore()) items.size else items.size + columns - 1) / columns
                // With 4 columns and 10 items, rowCount is 10/4 = 2 while the source has more,
                // holding back the last 2 items; once it is exhausted it is (10+3)/4 = 3, so the
                // partial row appears.
                while (rowIndex < rowCount) {
                    val rowAdapter = androidx.leanback.widget.ArrayObjectAdapter(builder.rowsAdapter)
                    val itemCount = items.size
                    val nextRow = rowIndex + 1
                    // Each row takes items from rowIndex*columns up to the next row's start,
                    // capped at the item count; for row 2 of 10 items with 4 columns that is items
                    // 8 and 9.
                    rowAdapter.addAll(0, items.subList(rowIndex * columns, Math.min(itemCount, columns * nextRow)))
                    // Each row is inserted at the adapter's current end, so rows stay in order.
                    rowsAdapter.add(rowIndex, ListRow(rowAdapter))
                    rowIndex = nextRow
                }
                // Wraps a DeferredRunnable for the builder in a Completable and subscribes right
                // away, with completion observed on the Android main thread.
                io.reactivex.rxjava3.core.Completable.fromAction(DeferredRunnable(builder, 0))
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe()
            }
            else -> {
                (target as PcdListFragment).onDataLoaded(o as PcdDataList, o1 as Int)
            }
        }
    }

    override fun onError(type: ErrorType?) {
        // Every kind other than 11, 25 and 28 treats the target as a geo-fence check and fails it
        // with a geo-location error; only kind 25 uses the error type.
        when (kind) {
            11 -> {
                (target as PlaybackFragment).playbackSession?.stop()
            }
            25 -> {
                ForegroundRestoreLoggedInStateTask.onRestoreError(
                    target as ForegroundRestoreLoggedInStateTask,
                    type
                )
            }
            // Kind 28 answers any error by retrying the registration.
            28 -> {
                (target as DeviceRegistration).retryRegistration()
            }
            else -> {
                (target as GeoFenceCheck).taskError(SimpleException(ErrorType.GEO_LOCATION_ERROR))
            }
        }
    }

    override fun invoke(o: Any) {
        when (kind) {
            1 -> {
                o as AnalyticsListener
            }
            2 -> {
                o as AnalyticsListener
            }
        }
    }

    /**
     * Sends each OkHttp log line to the app logger at debug level under the OkHttp tag.
     */
    override fun log(message: String) {
        (target as LogManager).debug("OkHttp", message)
    }

    override fun test(o: Any): Boolean {
        // Content without a season number gives "". The season match ignores case.
        val seasonNumber = ContentUtils.getSeasonNumber(o as ContentData)
        // The target must be a String and the item a ContentData, so this predicate keeps only
        // content from one season; a target of S1 also matches a season of s1.
        return (target as String).equals(
            seasonNumber, ignoreCase = true
        )
    }

    /**
     * Each listed kind handles one target type; any unlisted kind stores the list as the avatar
     * manager's content items.
     */
    override fun accept(o: Any) {
        when (kind) {
            3 -> {
                // Kind 3 logs the error with the target's class name, so it works with a target of
                // any type.
                val throwable = o as Throwable
                LogManager.getInstance()
                    .error("d", "${target.javaClass.simpleName} Error occurred. Message: ${throwable.message}")
            }
            4 -> {
                val list = o as MutableList<Any?>?
                val synchronizer = target as RecentsSynchronizer
                // The first incoming entry's creation time becomes the cutoff; a null or empty
                // list gives -1, so every stored recent counts as newer.
                val lastActivityCreationTimeStamp = if (CollectionUtils.isNotEmpty(list)) {
                    (list!![0] as RecentActivity).item.creation_time.toLong()
                } else {
                    -1L
                }
                val profileId = synchronizer.userId
                val repository = synchronizer.cache
                val recentsList = repository.queryRecentsData(profileId)
                val recentsIdsToRemove: ArrayList<RecentsData> = ArrayList()
                val validRecents: ArrayList<String?> =
                    ArrayList()
                // With a cutoff of 1000, a stored recent created at 1200 is kept and its ref id
                // noted, while ones at 1000 or earlier are queued for removal.
                for (recentsData in recentsList) {
                    if (recentsData.creation_time > lastActivityCreationTimeStamp) {
                        validRecents.add(recentsData.ref_id)
                        continue
                    }
                    recentsIdsToRemove.add(recentsData)
                }

                val mRecentsDB = repository.recentsBox
                // The box removal is skipped when no stored recent is at or before the cutoff.
                if (recentsIdsToRemove.isNotEmpty()) {
                    mRecentsDB.remove(recentsIdsToRemove)
                }
                // Incoming items whose ref id matches a kept local recent are dropped, so the
                // local copy stays and is not written again.
                if (!CollectionUtils.isEmpty(validRecents)) {
                    val iterator = list!!.iterator()
                    while (iterator.hasNext()) {
                        if (validRecents.contains((iterator.next() as RecentActivity).item.ref_id)) {
                            iterator.remove()
                        }
                    }
                }
                if (list != null) {
                    // The remaining items are written for this user inside a single box store
                    // transaction.
                    repository.boxStore.runInTx(
                        RunnableDispatcher(
                            list, repository, synchronizer.userId, 0
                        )
                    )
                }

                RecentsSynchronizer.logger.debug("Synchronized Recents.")
            }
            // Kind 5 hides progress only while the fragment still has a view, so a result that
            // arrives after the view is gone does nothing.
            5 -> {
                (target as PlaybackBaseFragment).run { if (view != null) hideProgress() }
            }
            6 -> {
                (target as TimingLogger).addSplit("get session model via program id")
            }
            // Kind 10 refreshes both content-info records from the controller's current item,
            // passing null as the second argument to both.
            10 -> {
                val currentItem = (target as PlayerController).currentItem
                LogManager.getInstance().contentInfo.update(currentItem, null)
                LogManager.getInstance().playerContentInfo.update(currentItem, null)
            }
            12 -> {
                val throwable = o as Throwable?
                LogManager.getInstance().error("i", "Error while injecting inline: $throwable")
                val injector = target as CymeVanModule
                // Clicks are re-enabled after any error; a toast is shown only for a
                // SimpleException of type RECORDING_NOT_FOUND_ERROR.
                injector.anchorView.isClickable = true
                if (throwable is SimpleException && throwable.errorType == ErrorType.RECORDING_NOT_FOUND_ERROR) {
                    ToastHelper.show(
                        injector.anchorView.context, AppManager.dependencies.getLocalizedStrings().getString(2132018775)
                    )
                }
            }
            15 -> {
                val contentData = o as ContentData?
                (target as SeriesDetailModel).run {
                    // Only episode content becomes the latest episode, and it takes the series
                    // title from the series data when both exist, replacing its own.
                    if (ContentData.ContentType.EPISODE == contentData!!.contentType) {
                        latestEpisode = contentData
                        val series: ContentData? = seriesData
                        if (series != null) {
                            val seriesTitle = series.seriesTitle
                            if (seriesTitle != null)
                                contentData.seriesTitle = seriesTitle
                        }
                    }
                }
            }
            16 -> {
                (target as LiveFragment).refresh()
            }
            20 -> {
                val outcome = o as OptionalResult
                // An empty result plays nothing; any other result is taken as a Success holding a
                // Channel, which is mapped to content before playback.
                if (outcome !is OptionalResult.Empty) {
                    val item = (outcome as OptionalResult.Success).value as Channel
                    (target as PlaybackHelper).playContent(ContentDataMapper.fromChannel(item))
                }
            }
            22 -> {
                // Kind 22 passes the error to the initializer's static error handler.
                AppInitializer.handleError(target as AppInitializer, o as Throwable?)
            }
            23 -> {
                LogManager.getInstance().debug("v", "Failed to load Series Detail. Posting Episode recent")
                val recents = ArrayList<Any?>()
                val data = target as ContentData
                // When series detail fails to load, the target content is posted as a single
                // recent at its last position.
                recents.add(RecentsPoster.createRecent(data, data.lastPosition))
                RecentsPoster.saveRecents(recents)
            }
            else -> {
                (target as ProfileAvatarManager).contentItems = o as List<ContentData>?
            }
        }
    }
}
