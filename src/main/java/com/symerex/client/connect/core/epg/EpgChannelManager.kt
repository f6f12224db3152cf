/*
 * Keeps the guide's channel line-up and drives the loading of program batches for the regions in
 * use. createChannelLoadSource loads each region id, joins the results into one list and hands
 * that list on through channelsSubject. setChannels then fills the flat list, the region, national
 * and default maps and the DMA-filtered visible list, all under the shared lock. addBatch maps the
 * grid's viewport onto batch indices in each region's batch set held by EpgBatchManager and stores
 * them as hit batches; when new hits appear, startBatchLoading orders the batches and queues them
 * on the loader's executor. pauseLoader (which waits through stopAndWait) and resumeLoader bracket
 * any rebuild of the batches, and id lookups fall back to the local database when the maps miss.
 */
package com.symerex.client.connect.core.epg

import app.alerts.SharedDataMapper
import app.blackout.BlackoutPipelineFunction
import app.content.ContentAvailability.isAvailable
import app.lineup.LineupUtils
import app.series.ResultMapper
import app.sort.SortComparator
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.SwitchingCallback
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.room.EPGRoomDatabase
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.ReplaySubject
import profile.UserProfile
import debug.DebugFlags
import settings.AppSettings
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.log10

/**
 * With a null appManager the init block does nothing: epgDatabase stays unset, batchLoader stays
 * null, no login listener is registered, and initEpgDataLoader completes at once.
 */
class EpgChannelManager(val appManager: AppManager?, val guideApi: GuideAPI, registeredUserHandler: LoginController, profileData: UserProfile, val dmaManager: EpgDmaManager, val profileManager: ProfileManager, epgDb: EPGRoomDatabase?) : ProgramDataSource {
    /**
     * Set by subscribeListener and cleared by clearCache. mergeAdditionalPrograms casts it to
     * DebouncedDataSource.ViewportListenerHolder, so when that method runs it must be that type.
     */
    var listener: ProgramDataSource.DiffLoadListener? = null
    /**
     * getPrograms reads this: while it is non-null and not disposed, callers get channelsSubject
     * instead of a fresh load or a snapshot.
     */
    var channelSubscription: Disposable? = null
    /**
     * The last viewport addBatch accepted; a later viewport equal to it is ignored, so batches are
     * recomputed only when the view changes.
     */
    @JvmField
    var viewport: ViewportInfo? = null

    /** The window the guide grid shows (EpgFragment sets it from its timeline). */
    @JvmField
    val loadingTimeframe = ApiLoadingTimeframe()
    /**
     * Number of decimal digits in the largest channel number. setChannels only ever raises it and
     * never drops it below its start of 3; for example, a top channel of 1234 gives log10 of about
     * 3.09, plus 1, which truncates to 4.
     */
    var timeDigits: Int = 3

    /**
     * Guards the channel list, the three maps and sortedChannelList. getChannelList and
     * getVisibleChannels copy their lists without taking it.
     */
    val lock = Any()

    /**
     * Every channel from the last setChannels call, whatever its region.
     */
    val channelList = ArrayList<Channel>()
    /**
     * channelList after the DMA rules in filterChannels; it holds all channels when DMA is off.
     */
    val filteredChannelList = ArrayList<Channel>()
    /**
     * A copy of regionChannelMap made at the end of setChannels; it is read when regionChannelMap
     * is empty.
     */
    val defaultChannelMap = HashMap<String?, Channel?>()
    /**
     * Channels of the active profile region plus every "national" channel, keyed by id.
     */
    val regionChannelMap = HashMap<String?, Channel?>()
    /**
     * Only the channels whose region is "national"; the lookup mode at ordinal 2 reads this map
     * alone.
     */
    val nationalChannelMap = HashMap<String?, Channel?>()

    /**
     * Always starts with "national" (see init and updateRegionIds), followed by the active profile
     * region and the region from regionSource.
     */
    val regionIds = ArrayList<String?>()
    /**
     * A ReplaySubject, so a late subscriber still receives every list emitted before it
     * subscribed.
     */
    var channelsSubject: ReplaySubject<List<Channel>> = ReplaySubject.create()
    /**
     * A PublishSubject: a subscriber gets only the lists emitted after it subscribes.
     */
    val channelsPublisher: PublishSubject<List<Channel>> = PublishSubject.create()

    /** Each channel list the guide loads, as it arrives ([channelsPublisher]). */
    val channelListChanges: Observable<List<Channel>>
        get() = channelsPublisher

    /**
     * Cache for getSortedChannels. setChannels resets it to empty so the next read sorts again
     * from the maps.
     */
    var sortedChannelList = ArrayList<Channel>()

    /**
     * Joins lists in arrival order. Inside the reduce in createChannelLoadSource, national [A, B]
     * followed by a region's [C] gives [A, B, C].
     */
    val accumulator = BiFunction<List<Channel>, List<Channel>, List<Channel>> { all, region -> all + region }

    /**
     * Set in init from a debug flag; it only controls the extra viewport log in addBatch.
     */
    var logViewportChanges: Boolean = false
    /**
     * Assigned only in init when appManager is non-null; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var epgDatabase: EpgDataBaseImpl
    /**
     * Null without an appManager. Most callers check for null, but clearCache and
     * subscribeListener use !! and throw in that case.
     */
    var batchLoader: EpgBatchDataLoader? = null
    /**
     * The profile whose region feeds updateRegionIds and the national lookup; both read it with
     * !!.
     */
    var regionSource: UserProfile? = null

    init {
        if (appManager != null) {
            val enabled = java.lang.Boolean.TRUE
            // True only when isFlagSet returns Boolean TRUE; false or null leaves the log off.
            this.logViewportChanges = enabled.equals(DebugFlags.isFlagSet(2132018539))
            val database = EpgDataBaseImpl(epgDb)
            this.epgDatabase = database
            this.batchLoader = EpgBatchDataLoader(database, guideApi)
            this.regionIds.clear()
            // Puts "national" first so the first channel load always includes it.
            this.regionIds.add("national")
            // The listener receives this manager and the login controller, so it can act on it
            // when the login state changes.
            registeredUserHandler.registerListener(LoginStateListener(this, registeredUserHandler))
            this.regionSource = profileData
            AppSettings.Dma.check()
        }
    }

    /**
     * Three outcomes: with no live subscription and no channels, a load runs; with no live
     * subscription but channels present, a snapshot is returned; with a live subscription, the
     * subject is mapped.
     */
    override fun getPrograms(): Observable<List<Channel>> {
        AppLogger.getInstance().info("I", "getChannels called")
        val result: Observable<List<Channel>>
        synchronized(this.lock) {
            val subscription = this.channelSubscription
            if (subscription == null || subscription.isDisposed) {
                // The returned Single is built under the lock, but the load itself runs only when
                // someone subscribes.
                if (StringUtils.isEmpty(this.channelList)) {
                    val loadSource = this.createChannelLoadSource()
                    @Suppress("UNCHECKED_CAST")
                    val switchMapSingle = loadSource.onErrorReturn(ResultMapper(4) as io.reactivex.rxjava3.functions.Function<Throwable, List<Channel>>)
                    return switchMapSingle.doOnSuccess(SwitchingCallback(2))
                        .toObservable()
                }
                AppLogger.getInstance().info(
                    "I",
                    "getChannels() : return current mChannelList(size:{}) since UpdatedChannelSubscription is {}",
                    this.channelList.size, this.channelSubscription
                )
                // Copies the list and wraps the copy, so a later setChannels does not change what
                // the caller already holds.
                return Observable.just(
                    Collections.unmodifiableList(
                        ArrayList(
                            this.channelList
                        )
                    )
                )
            }
            AppLogger.getInstance().info("I", "get channels from mGetAllSyncedChannelsPublisher")
            // Because channelsSubject replays, this path also returns lists emitted before the
            // call, each mapped through ChannelListFetchTask.
            @Suppress("UNCHECKED_CAST")
            result = this.channelsSubject.map(ChannelListFetchTask(this, 2)) as Observable<List<Channel>>
        }
        return result
    }

    /**
     * Needs a batchLoader, which exists only when appManager was given, because the !! throws
     * otherwise.
     */
    override fun clearCache() {
        this.listener = null
        this.batchLoader!!.channelManager = null
    }

    /**
     * Marks which batches the guide grid needs now; startBatchLoading runs only when a region
     * gains a batch it did not have before.
     */
    override fun addBatch(viewportInfo: ViewportInfo) {
        var viewportInfo = viewportInfo
        // An empty id list means the whole line-up: every key of the map in use, in HashMap order.
        if (StringUtils.isEmpty(viewportInfo.channelIds)) {
            AppSettings.Dma.check()
            val map = if (this.regionChannelMap.isEmpty()) this.defaultChannelMap else this.regionChannelMap

            viewportInfo = ViewportInfo(ArrayList(map.keys), viewportInfo.startTime, viewportInfo.duration)
        }

        val oldInfo = this.viewport
        // Relies on ViewportInfo equality, so an identical viewport causes no work at all.
        if (oldInfo == null || oldInfo != viewportInfo) {
            val channelIds = viewportInfo.channelIds
            val startTime = viewportInfo.startTime
            val duration = viewportInfo.duration

            if (this.logViewportChanges && oldInfo != null) {
                AppLogger.getInstance().info(
                    "I",
                    "new viewport detected : {}->{} {}->{} {}->{}",
                    oldInfo.channelIds,
                    channelIds,
                    oldInfo.startTime,
                    startTime,
                    oldInfo.duration,
                    duration
                )
            }

            this.viewport = viewportInfo
            var changed = false

            for (regionSet in EpgBatchManager.getInstance().batches) {
                // Only batch sets of regions in regionIds count; other regions keep their old hits
                // untouched.
                if (this.regionIds.contains(regionSet.regionId)) {
                    val idx = ArrayList<Int>()
                    for (id in channelIds) {
                        val batchIndices: MutableList<Int> = LinkedList<Int>()
                        // The channel's position in the region's channel list; a channel not in
                        // that list adds no batches.
                        val channelIdx = regionSet.channelIds.indexOf(id)
                        if (channelIdx != -1) {
                            val batchStartTime = regionSet.batchStartTime
                            // A viewport that starts before the grid's start cannot be mapped, so
                            // that channel is skipped with a warning.
                            if (batchStartTime > startTime) {
                                AppLogger.getInstance().warn(
                                    "l",
                                    "channelID: {} startTime: {} not valid for current startBatchTime: {}",
                                    id,
                                    startTime,
                                    regionSet.batchStartTime
                                )
                            } else {
                                val regionSet2 = regionSet.owner

                                // Time window of the viewport start, capped at the last window.
                                val windowStart = minOf(
                                    (startTime - batchStartTime) / regionSet2.batchStepSeconds,
                                    (regionSet.windowCount - 1).toLong()
                                ).toInt()
                                // Channel column of the batch, capped at the last column.
                                val channelIndexInWindow = minOf(
                                    (channelIdx / regionSet2.channelsPerBatch),
                                    (regionSet.batchCount - 1)
                                )

                                // Indices run window by window. With batchCount 5,
                                // batchStepSeconds 3600, channelsPerBatch 20, a grid start of 0,
                                // startTime 7200 and channel index 45: window 2, column 2, so
                                // index 12.
                                batchIndices.add((regionSet.batchCount * windowStart + channelIndexInWindow))

                                // Same example with duration 5400: (7200 + 5400) / 3600 = 3, so
                                // window 3 is the last one the viewport touches.
                                val windowEnd = minOf(
                                    (startTime + duration - regionSet.batchStartTime) / regionSet2.batchStepSeconds,
                                    (regionSet.windowCount - 1).toLong()
                                ).toInt()

                                // Adds the same column in every later window the viewport spans,
                                // giving index 17 in the example; indices past the batch list are
                                // dropped.
                                if (windowStart < windowEnd) {
                                    for (i in 1..(windowEnd - windowStart)) {
                                        val nextWindowIndex = windowStart + i
                                        val batchIdx = nextWindowIndex * regionSet.batchCount + channelIndexInWindow
                                        if (regionSet.batches.size > batchIdx) {
                                            batchIndices.add(batchIdx)
                                        }
                                    }
                                }
                            }
                        }

                        // Merges this channel's indices into the region's set without duplicates.
                        if (StringUtils.isNotEmpty(batchIndices)) {
                            for (batchIdx in batchIndices) {
                                if (!idx.contains(batchIdx)) idx.add(batchIdx)
                            }
                        }
                    }

                    // Sorted ascending; buildHitOrder depends on this, reading the first and last
                    // entries as the lowest and highest hits.
                    idx.sort()

                    // a region counts as changed when it has hit batches that were not hit before
                    val hit = StringUtils.isNotEmpty(idx) &&
                            (StringUtils.isEmpty(regionSet.spareBatches) ||
                                    idx.any { !regionSet.spareBatches.contains(it) })

                    // Kept only for the log line below.
                    val previousBatches = regionSet.spareBatches
                    // Stored even when there is no hit, so a shrinking or empty set replaces the
                    // old one without starting a load.
                    regionSet.spareBatches = idx

                    if (hit) {
                        AppLogger.getInstance().info(
                            "l",
                            "new hit batches detected: {}->{}. setPrioritizedBatches",
                            previousBatches,
                            idx
                        )
                    }
                    changed = changed or hit
                }
            }

            // One load run covers all regions, even when several of them changed.
            if (changed) {
                this.startBatchLoading()
            }
        }
    }

    /**
     * Also points the loader back at this manager; clearCache undoes both steps.
     */
    override fun subscribeListener(listener: ProgramDataSource.DiffLoadListener) {
        this.listener = listener
        this.batchLoader!!.channelManager = this
    }

    /**
     * The lineup value is passed only when it is non-empty text, otherwise null.
     * Single.fromObservable errors unless the mapped stream emits exactly one item.
     */
    fun fetchPrograms(channelIds: String?): Single<*> {
        val lineup: String? = LineupUtils.getLineupIfSuperAggregated()
        val sharedStartTime: String? = if (StringUtils.isEmptyText(lineup)) null else lineup

        return Single.fromObservable(
            this.guideApi.getProgramByIds(channelIds, sharedStartTime).map(
                SharedDataMapper(21))
        )
    }

    fun getChannel(channelId: String?): Channel? {
        AppSettings.Dma.check()
        // Uses Default mode, so the active profile region's map is checked first and the default
        // map second.
        return this.getChannelByMode(channelId, EpgDmaManager.EpgDmaMode.Default)
    }

    /** The same as [getChannel], under the name the Java start path calls it by (playback5 PlaybackHelper). */
    fun getChannelById(channelId: String?): Channel? = getChannel(channelId)

    /**
     * An empty id gives null without touching the maps. The mode at ordinal 2 reads only
     * nationalChannelMap with regionSource's region; every other mode tries regionChannelMap, then
     * defaultChannelMap, with the active profile region.
     */
    fun getChannelByMode(channelId: String?, mode: EpgDmaManager.EpgDmaMode): Channel? {
        if (StringUtils.isEmptyText(channelId)) {
            return null
        } else {
            var result: Channel? = null
            var presentRegionId: String? = null
            synchronized(this.lock) {
                if (mode.ordinal != 2) {
                    presentRegionId = this.profileManager.activeProfileRegion
                    result = this.regionChannelMap[channelId]
                    if (result == null) {
                        result = this.defaultChannelMap[channelId]
                    }
                } else {
                    presentRegionId = this.regionSource!!.getRegion()
                    result = this.nationalChannelMap[channelId]
                }
            }
            // On a miss, the database is queried outside the lock with the region picked above,
            // and any row found is wrapped in a new Channel object.
            if (result != null) {
                return result
            } else {
                val data: ChannelData? = this.epgDatabase!!.getChannelsByIdAndRegion(channelId, presentRegionId)
                val channel: Channel? = if (data != null) Channel(data) else null
                return channel
            }
        }
    }

    /**
     * Copied without taking the lock; an empty line-up gives the shared empty list.
     */
    fun getChannelList(): List<Channel> {
        val localChannelList = this.channelList
        return if (StringUtils.hasItems(localChannelList))
            Collections.unmodifiableList(ArrayList(localChannelList))
        else
            Collections.emptyList()
    }

    /**
     * Empty ids give null. Otherwise it returns what the database holds for that channel at the
     * current time.
     */
    fun getLiteProgram(channelId: String?): LiteProgramData? {
        if (StringUtils.isEmptyText(channelId)) {
            return null
        } else {
            val database = this.epgDatabase
            val currentTime = TimeUtils.now()
            return database!!.getProgramsByChannelId(channelId, currentTime)
        }
    }

    /**
     * Despite the parameter name, channelId is compared with channel numbers. ignoreNotFound
     * additionally requires EpgUtils.isChannelPlayable to accept the channel.
     */
    fun getChannelAtTime(channelId: Long, ignoreNotFound: Boolean): Channel? {
        synchronized(this.lock) {
            val list = this.getSortedChannels()
            val candidates = ArrayList<Channel>()

            for (channel in list) {
                val jsonObject = ContentDataMapper.fromChannel(channel)
                // A candidate needs a non-negative number and must pass isAvailable on its mapped
                // content data.
                val hasValidDate = channel.channelNumber >= 0 && isAvailable(jsonObject)

                if (if (ignoreNotFound) (hasValidDate && EpgUtils.isChannelPlayable(channel)) else hasValidDate) {
                    candidates.add(channel)
                }
            }

            // No candidates means no answer, whatever the number asked for.
            if (candidates.isEmpty()) return null

            var minDate: Long = java.lang.Long.MAX_VALUE
            var maxDate: Long = java.lang.Long.MIN_VALUE

            for (channel in candidates) {
                val d = channel.channelNumber
                if (d < minDate) minDate = d
                if (d > maxDate) maxDate = d
            }

            // outside the range the nearest end is returned, inside it the next channel above
            var bound = minDate
            // With candidate numbers 2, 5 and 9: a request for 1 gives 2, for 12 gives 9, and for
            // 5 gives the first candidate in sorted order numbered above 5. A request for 9 is
            // inside the range with nothing above it, so it returns null.
            if (channelId >= minDate) {
                if (channelId <= maxDate) {
                    for (channel in candidates) {
                        if (channel.channelNumber > channelId) {
                            return channel
                        }
                    }
                    return null
                }
                bound = maxDate
            }

            for (channel in candidates) {
                if (channel.channelNumber == bound) {
                    return channel
                }
            }
            return null
        }
    }

    fun getProgramsSingle(channelId: Long, guideType: String?, backGroundRefresh: Boolean): Single<*> {
        // Single.defer runs the lookup anew for each subscriber rather than once when this is
        // called.
        val onSubscribe = ProgramsOnSubscribe(this, guideType, channelId, backGroundRefresh)
        return Single.defer(onSubscribe)
    }

    /**
     * Copy of the DMA-filtered list, taken without the lock.
     */
    fun getVisibleChannels(): List<Channel> {
        val list = this.filteredChannelList
        return if (StringUtils.hasItems(list))
            Collections.unmodifiableList(ArrayList(list))
        else
            Collections.emptyList()
    }

    /**
     * Built lazily under the lock from regionChannelMap, or defaultChannelMap when that is empty,
     * with null values dropped. It returns the cached list itself, not a copy.
     */
    fun getSortedChannels(): List<Channel> {
        synchronized(this.lock) {
            return if (this.sortedChannelList.isEmpty()) {
                AppLogger.getInstance().info("I", "getSortedChannels: sorting channels from channelMap")
                AppSettings.Dma.check()
                val map = if (this.regionChannelMap.isEmpty()) this.defaultChannelMap else this.regionChannelMap
                val local = ArrayList(map.values.filterNotNull())
                Collections.sort(local, SortComparator(1))
                this.sortedChannelList = local
                local
            } else {
                AppLogger.getInstance().info(
                    "I",
                    "getSortedChannels: return sortedChannelList size={}",
                    this.sortedChannelList.size
                )
                this.sortedChannelList
            }
        }
    }

    val playableChannels: ArrayList<Channel>
        get() {
            // Checks only isAvailable, not isChannelPlayable, and works on a snapshot from
            // getChannelList.
            val list = ArrayList<Channel>()
            for (channel in this.getChannelList()) {
                val jsonObject = ContentDataMapper.fromChannel(channel)
                if (isAvailable(jsonObject)) {
                    list.add(channel)
                }
            }
            return list
        }

    fun createChannelLoadSource(): Single<List<Channel>> {
        synchronized(this.lock) {
            // Refreshes regionIds first, so the load covers the current profile's regions.
            this.updateRegionIds()

            val channelLoadSource = this.accumulator
            // Each region loads on the io scheduler. concatMapEager subscribes to all of them at
            // once but emits in regionIds order, reduce joins the lists, and
            // ChannelSnapshotConsumer receives the single combined list before the result is
            // reduced to completion only.
            val loadCompletable = Observable.fromIterable(this.regionIds.filterNotNull()).subscribeOn(Schedulers.io())
                .concatMapEager(BlackoutPipelineFunction(this, 4) as io.reactivex.rxjava3.functions.Function<String, Observable<List<Channel>>>)
                .reduce(channelLoadSource)
                .toObservable()
                .doOnNext(ChannelSnapshotConsumer(this, 1))
                .ignoreElements()
            // Nothing loads until the Single is subscribed: LoadStartConsumer receives the load at
            // subscription. As a Single.fromObservable it settles only once the subject has
            // emitted one item and completed.
            return Single.fromObservable(
                this.channelsSubject.doOnSubscribe(
                    LoadStartConsumer(
                        this,
                        loadCompletable,
                        1
                    )
                )
            )
        }
    }

    fun initEpgDataLoader(): Completable {
        // Without an appManager there is no loader and no database, so this completes at once.
        if (this.appManager == null) {
            return Completable.complete()
        } else {
            logMessage("initEpgDataLoader called")
            val loadSource = this.createChannelLoadSource()
            // validateBatches runs only after a successful channel load; errors are logged and
            // passed on to the subscriber.
            return Completable.fromSingle(loadSource)
                .doOnComplete { validateBatches(false) }
                .doOnError { logMessage("initEpgDataLoader failed: $it") }
        }
    }

    /**
     * With a stale region list or a forced run, running batch tasks are awaited (pauseLoader calls
     * stopAndWait) before stale regions are removed. The loader is always resumed and started
     * afterwards.
     */
    fun validateBatches(forceInitialized: Boolean) {
        if (EpgBatchManager.getInstance().isRegionListStale(this.regionIds) || forceInitialized) {
            AppLogger.getInstance().warn(
                "I",
                "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling" +
                        " initBatches() with forceInitialized = {}", forceInitialized
            )
            this.pauseLoader()
            EpgBatchManager.getInstance().removeStaleRegions()
        }

        this.resumeLoader()
        this.startBatchLoading()
    }

    fun mergeAdditionalPrograms(moreData: ArrayList<*>?, batch: EpgBatch?) {
        // Merges each batch at most once: the batch is marked complete after its diff is posted,
        // and a later call with the same batch is ignored.
        if (this.listener != null && StringUtils.isNotEmpty(moreData) && batch != null && !batch.complete) {
            val holder = this.listener as DebouncedDataSource.ViewportListenerHolder
            holder.outer.log.info("EPG", "Additional programs loaded, merging data.")
            // The diff is applied on the Android main thread.
            AndroidSchedulers.mainThread().scheduleDirect(DiffUpdateTask(holder, moreData))
            batch.complete = true
        }
    }

    fun pauseLoader() {
        val loader = this.batchLoader
        if (loader != null) {
            // Sets the flag before waiting, so startBatchLoading queues nothing new while running
            // tasks finish.
            loader.paused = true
            AppLogger.getInstance().warn(EpgBatchDataLoader.TAG, "************ EpgBatchDataLoader PAUSED *****************")
        }

        this.stopAndWait()
    }

    fun resumeLoader() {
        val loader = this.batchLoader
        // Only a paused loader is changed, so the RESUMED log appears once per pause.
        if (loader != null && loader.paused) {
            loader.paused = false
            val tag = EpgBatchDataLoader.TAG
            AppLogger.getInstance().warn(tag, "~~~~~~~~~~~~ EpgBatchDataLoader RESUMED ~~~~~~~~~~~~~~~~~")
            AppLogger.getInstance().warn(tag, "EPG RESET: COMPLETE")
        }
    }

    fun setChannels(channelList: List<Channel>) {
        AppLogger.getInstance().warn("I", "setChannels : size : {} regionIds : {}", channelList.size, this.regionIds)

        // Waits, up to 10 seconds, for running batch tasks before the maps are rebuilt; it blocks
        // the calling thread and happens outside the lock.
        this.stopAndWait()

        synchronized(this.lock) {
            this.channelList.clear()
            this.regionChannelMap.clear()
            this.nationalChannelMap.clear()
            this.sortedChannelList = ArrayList()
            AppSettings.Dma.check()

            var maxChannelQpos: Long = 0
            for (channel in channelList) {
                // An active-region channel goes into the region map; a "national" channel goes
                // into both the national and the region map. Channels of any other region appear
                // only in channelList.
                if (channel.region == profileManager.activeProfileRegion) {
                    this.regionChannelMap[channel.id] = channel
                }
                if (channel.region == "national") {
                    this.nationalChannelMap[channel.id] = channel
                    this.regionChannelMap[channel.id] = channel
                }
                this.channelList.add(channel)

                maxChannelQpos = Math.max(maxChannelQpos, channel.channelNumber)
            }

            this.defaultChannelMap.clear()
            this.defaultChannelMap.putAll(this.regionChannelMap)
            // A top channel number of 0 makes log10 negative infinity, which converts to
            // Int.MIN_VALUE, so timeDigits stays as it was.
            this.timeDigits = Math.max(this.timeDigits, (log10(maxChannelQpos.toDouble()) + 1.0).toInt())

            // Filtered inside the lock, so the visible list always matches this channelList.
            this.filterChannels(this.channelList)
        }
    }

    /**
     * With DMA on, a channel is kept when it lists no regions, or when its regions include the
     * current DMA and, for an RSN channel, also the active profile region. For example, a non-RSN
     * channel with regions [X] is kept only while the DMA is X.
     */
    fun filterChannels(channels: ArrayList<Channel>) {
        this.filteredChannelList.clear()
        AppSettings.Dma.check()
        if (this.dmaManager.dmaEnabled) {
            val activeProfileRegionDataContainer = AppManager.dependencies.getProfileManager().activeProfileRegion
            val affiliate = this.dmaManager.locationProvider.currentLocation.dma

            val filtered = ArrayList<Channel>()
            for (e in channels) {
                var regions: List<String?>? = e.regions
                // Null and empty region lists are handled the same way: both mean the channel is
                // kept.
                if (!StringUtils.isNotEmpty(regions)) {
                    regions = Collections.emptyList()
                }
                if (StringUtils.isEmpty(regions) ||
                    regions!!.contains(affiliate) &&
                    (e.isRsn() && regions.contains(activeProfileRegionDataContainer) || !e.isRsn())
                ) {
                    filtered.add(e)
                }
            }
            this.filteredChannelList.addAll(filtered)
        } else {
            this.filteredChannelList.addAll(channels)
        }
    }

    /**
     * Does nothing while the loader is paused. Otherwise it builds one queue per region and
     * interleaves them onto the executor.
     */
    fun startBatchLoading() {
        val loader = this.batchLoader
        if (loader != null) {
            val regions = this.dmaManager.getRegionsForMode()

            if (!loader.paused) {
                EpgBatchDataLoader.prepareExecutor()
                val tag = EpgBatchDataLoader.TAG

                val allOrderedFlat = ArrayList<MutableList<EpgBatch>>()
                var biggestListSize = 0
                var initialListSize = 0
                for (regionId in regions) {
                    val prioritized = LinkedList<EpgBatch>()
                    val now = TimeUtils.now()
                    val all = EpgBatchManager.getInstance().getBatchesForRegion(regionId)
                    val ordered = ArrayList<EpgBatch>(all.size)

                    val regionSet = EpgBatchManager.getInstance().batches
                        .firstOrNull { it.regionId == regionId }
                    // Regions without a batch set, or without hits, fall back to their batches in
                    // stored order.
                    val orderedHit: List<Int> = if ((regionSet == null)) Collections.emptyList() else buildHitOrder(regionSet)

                    for (idx in orderedHit) {
                        if (idx >= 0 && idx < all.size) {
                            val batch: EpgBatch = all.get(idx)
                            // Records the batch's own index on it before it is queued.
                            batch.index = idx
                            ordered.add(batch)
                        }
                    }

                    val order = if (ordered.isEmpty()) all else ordered
                    AppLogger.getInstance().info(tag, "GetOrderedBatchList for regionId: {}. Total batches: {}", regionId, order.size)

                    for (batch in order) {
                        // Batches in progress or complete are skipped. A loaded batch that is not
                        // stale is queued only when shouldReload agrees; never-loaded and stale
                        // batches are always queued.
                        if (!batch.inProgress && !batch.complete) {
                            if (batch.lastLoadTime > 0 && !batch.isStale(now)) {
                                if (loader.shouldReload(batch, now)) {
                                    prioritized.add(batch)
                                }
                            } else {
                                prioritized.add(batch)
                            }
                        }
                    }

                    allOrderedFlat.add(prioritized)

                    biggestListSize = Math.max(
                        biggestListSize,
                        prioritized.size
                    )
                    initialListSize += prioritized.size
                }

                // interleave the regions so that each region gets its turn
                val orderedBatches = ArrayList<EpgBatch>(initialListSize)
                // Takes position 0 of every region, then position 1, and so on. Regions [a1, a2,
                // a3] and [b1] give a1, b1, a2, a3.
                for (pos in 0..<biggestListSize) {
                    for (regionList in allOrderedFlat) {
                        if (pos < regionList.size) {
                            orderedBatches.add(regionList.get(pos))
                        }
                    }
                }

                // With nothing to load, not even the CredentialManager task is queued.
                if (StringUtils.isEmpty(orderedBatches)) {
                    return
                }

                val importantBatches = orderedBatches.size

                // dataAvailable and totalBatchesInEpg are gathered only for the log line below.
                val dataAvailable = ArrayList<Int>()
                var totalBatchesInEpg = 0
                for (regionId in regions) {
                    val regionSet = EpgBatchManager.getInstance().batches
                        .firstOrNull { it.regionId == regionId }
                    dataAvailable.addAll(if (regionSet == null) Collections.emptyList() else regionSet.spareBatches)

                    val batches = EpgBatchManager.getInstance().getBatchesForRegion(regionId)
                    totalBatchesInEpg += batches.size
                }

                AppLogger.getInstance().info(
                    tag,
                    "*** StartBatchLoading. Currently hit batches: {}. Total batches in epg: {}, queued for loading: {}",
                    dataAvailable,
                    totalBatchesInEpg,
                    importantBatches
                )
                val nowCal = TimeUtils.now()
                var backgroundQueued = false

                // Every batch is executed. backgroundQueued turns true at the first batch without
                // priority and stays true, so it ends true exactly when any queued batch lacks
                // priority.
                for (batch in orderedBatches) {
                    EpgBatchDataLoader.EXECUTOR.execute(
                        BatchLoadTask(
                            loader,
                            batch,
                            nowCal
                        )
                    )
                    if (batch.priority && !backgroundQueued) {
                        continue
                    }
                    backgroundQueued = true
                }
                // Queued after all the batches, with that flag.
                EpgBatchDataLoader.EXECUTOR.execute(
                    CredentialManager(
                        loader,
                        backgroundQueued
                    )
                )
            }
        }
    }

    /**
     * Returns batch indices in load order: the hit batches first, then windows 0 and 1, then the
     * hit windows, then windows further out in both directions. Each window is ordered around the
     * hit columns.
     */
    private fun buildHitOrder(regionSet: EpgBatchManager.RegionBatchSet): List<Int> {
        val orderedHit = ArrayList<Int>(regionSet.spareBatches)

        if (!StringUtils.isEmpty(orderedHit)) {
            val centralChannels = ArrayList<Int>()
            // The hit columns span from the first hit's column to the last hit's; with batchCount
            // 5 and hits [12, 17], only column 2.
            var low = orderedHit.get(0) % regionSet.batchCount
            val high = orderedHit.get(orderedHit.size - 1) % regionSet.batchCount
            while (low <= high) {
                centralChannels.add(low)
                low++
            }

            // In the same example the hits cover windows 2 to 3.
            val firstWindow = orderedHit.get(0) / regionSet.batchCount
            val lastWindow = orderedHit.get(orderedHit.size - 1) / regionSet.batchCount
            val next2WindowsOrderedBatches = ArrayList<Int>()

            val numberOfInitialExtraBatches = 2
            var i = 0
            // Windows 0 and 1 always come right after the hits, or fewer when the region has fewer
            // windows.
            while (i < numberOfInitialExtraBatches && i < regionSet.windowCount) {
                next2WindowsOrderedBatches.addAll(
                    EpgBatchManager.RegionBatchSet.orderAroundRange(
                        regionSet.getIndexRange(i),
                        centralChannels
                    )
                )
                i++
            }
            val nextWindowsOrderedBatches = ArrayList<List<Int>>()
            // Starts at window 2 at the earliest, so windows 0 and 1 are not added twice.
            var indexPointer = Math.max(numberOfInitialExtraBatches, firstWindow)
            while (indexPointer <= lastWindow) {
                nextWindowsOrderedBatches.add(
                    EpgBatchManager.RegionBatchSet.orderAroundRange(
                        regionSet.getIndexRange(indexPointer),
                        centralChannels
                    )
                )
                indexPointer++
            }

            // Takes the c-th entry of every hit window before the (c+1)-th, so near columns of all
            // hit windows load first. orderAroundRange must return at least batchCount entries for
            // get(c) to succeed.
            for (c in 0..<regionSet.batchCount) {
                for (nextWindowOrderedBatches in nextWindowsOrderedBatches) {
                    next2WindowsOrderedBatches.add(
                        nextWindowOrderedBatches.get(c)
                    )
                }
            }

            // The pointers move outward from the hit windows, one window per side on each pass.
            var bottomPointer = firstWindow - 1
            var topPointer = lastWindow + 1
            // The lower walk stops at window 2 and the upper walk skips windows 0 and 1,
            // because those are already queued.
            while (bottomPointer >= 2 || topPointer < regionSet.windowCount) {
                var bottomWindow: List<Int>? = null
                if (bottomPointer >= 2) {
                    bottomWindow = EpgBatchManager.RegionBatchSet.orderAroundRange(
                        regionSet.getIndexRange(bottomPointer),
                        centralChannels
                    )
                    bottomPointer--
                }

                var topWindow: List<Int>? = null
                if (topPointer < regionSet.windowCount) {
                    // A window below 2 is passed over while the pointer still advances.
                    if (topPointer >= 2) {
                        topWindow = EpgBatchManager.RegionBatchSet.orderAroundRange(
                            regionSet.getIndexRange(topPointer),
                            centralChannels
                        )
                    }
                    topPointer++
                }

                // add a topWindow + bottomWindow
                for (c in 0..<regionSet.batchCount) {
                    // At each column position the upper window's entry goes before the lower
                    // one's.
                    if (StringUtils.isNotEmpty(topWindow)) {
                        next2WindowsOrderedBatches.add(
                            topWindow!!.get(c)
                        )
                    }
                    if (StringUtils.isNotEmpty(bottomWindow)) {
                        next2WindowsOrderedBatches.add(
                            bottomWindow!!.get(c)
                        )
                    }
                }
            }

            // Drops the hits wherever they appear and puts them at the front, so every index
            // appears once and hits come first. Hits [12, 17] give 12, 17, windows 0 and 1, then
            // 10 to 19 less the hits, then windows 4 onward.
            next2WindowsOrderedBatches.removeAll(orderedHit)
            next2WindowsOrderedBatches.addAll(0, orderedHit)
            return next2WindowsOrderedBatches
        }
        return Collections.emptyList()
    }

    /**
     * Blocks for up to 10 seconds. A latch sized to the current task count is placed on the
     * loader, and the wait ends when that latch reaches zero or the time runs out.
     */
    fun stopAndWait() {
        val loader = this.batchLoader
        if (loader != null) {
            EpgBatchDataLoader.prepareExecutor()
            val tag = EpgBatchDataLoader.TAG

            if (loader.activeTasks.get() == 0) {
                AppLogger.getInstance().info(tag, "Stop and wait called, but no active tasks. Batch Loader is idle.")
            } else {
                AppLogger.getInstance().info(
                    tag,
                    "Stop and wait called, but {} threads are still busy. Waiting for them to end.",
                    loader.activeTasks.get()
                )
                loader.stopLatch = CountDownLatch(
                    loader.activeTasks.get()
                )
                try {
                    // A timeout or an interrupt only logs; the caller carries on either way.
                    if (loader.stopLatch!!.await(
                            10,
                            TimeUnit.SECONDS
                        )
                    ) {
                        AppLogger.getInstance().info(tag, "All threads are stopped, Batch Loader is idle.")
                    } else {
                        AppLogger.getInstance().warn(
                            tag,
                            "Stop and wait called, waited for {}, but still {} threads are running. Can't wait forever, something is wrong, app might crash...",
                            10,
                            loader.activeTasks.get()
                        )
                    }
                } catch (e: InterruptedException) {
                    AppLogger.getInstance().warn(
                        tag,
                        "Stop and wait called, waited for {}, but still {} threads are running. Can't wait forever, something is wrong, app might crash...",
                        10,
                        loader.activeTasks.get()
                    )
                }
            }
        }
    }

    /**
     * Rebuilt from scratch: "national", then the active profile region if it is non-empty, then
     * regionSource's region if it is non-empty and not already listed. Active "r1" with source
     * "r1" gives [national, r1].
     */
    fun updateRegionIds() {
        val activeProfileRegion = this.profileManager.activeProfileRegion
        val nationalRegion = this.regionSource!!.getRegion()
        val localRegions = this.regionIds

        localRegions.clear()
        localRegions.add("national")
        AppLogger.getInstance().debug("I", "updateRegionIds : profileRegion : {}, {}", activeProfileRegion, nationalRegion)
        if (StringUtils.isNotEmptyText(activeProfileRegion)) {
            localRegions.add(activeProfileRegion)
        }
        if (StringUtils.isNotEmptyText(nationalRegion)) {
            if (!localRegions.contains(nationalRegion)) {
                localRegions.add(nationalRegion)
            }
        }
    }

    companion object {
        const val INITIAL_INDEX = 0

        /**
         * Logs at debug level under tag "I".
         */
        @JvmStatic
        fun logMessage(s: String?) {
            AppLogger.getInstance().debug("I", s)
        }
    }

    /** The program with the given id, from the guide. */
    fun loadProgram(programId: String): Single<com.symerex.client.rest.data.ProgramData> =
        guideApi.getProgramDetails(programId).firstOrError()

    /** The same as [loadProgram], under the name the shared-ref lookup calls it by (core.util.ContentRefUtils). */
    fun getProgram(programId: String): Single<com.symerex.client.rest.data.ProgramData> = loadProgram(programId)

    /**
     * The program that the channel shows at [timeSeconds]. Where the guide has none, a TBA
     * placeholder of the half hour around that time when [ignoreNotFound], else the Single fails
     * with NoSuchElementException.
     */
    fun getProgramAt(timeSeconds: Long, channelId: String, ignoreNotFound: Boolean): Single<com.symerex.client.rest.data.ProgramData> =
        guideApi.getProgramsInWindow(channelId, timeSeconds, 1L).firstOrError().map { response ->
            response.programs.orEmpty().firstOrNull { it.channel_id == channelId && it.start_time <= timeSeconds && timeSeconds < it.end_time }
                ?: if (ignoreNotFound) {
                    // The placeholder lasts 1800 seconds from the rounded-down start.
                    EpgUtils.createTbaProgram(TimeUtils.roundDownToMinutes(30, timeSeconds), 30 * 60L, channelId)
                } else {
                    // Thrown inside map, so the Single ends with this error rather than the
                    // exception escaping the call.
                    throw NoSuchElementException("No program on channel $channelId at $timeSeconds")
                }
        }

    /**
     * The programs of [channelIds] (comma-separated) that air at [timeSeconds], by channel id. A channel the guide
     * has nothing for gets a TBA placeholder of the half hour around that time when [ignoreNotFound], else no entry.
     */
    fun loadPrograms(timeSeconds: Long, channelIds: String?, ignoreNotFound: Boolean): Single<Map<String, ChannelPrograms>> =
        guideApi.getProgramsInWindow(channelIds, timeSeconds, 1L).firstOrError().map { response ->
            val result = LinkedHashMap<String, ChannelPrograms>()
            // Empty pieces are dropped, so "a,,b" asks for a and b, and a null list gives an empty
            // map. A repeated id overwrites its own entry; LinkedHashMap keeps the request order.
            for (channelId in channelIds.orEmpty().split(",").filter { it.isNotEmpty() }) {
                // A program matches when it starts at or before the time and ends after it; every
                // match is kept, not only the first.
                val airing = response.programs.orEmpty()
                    .filter { it.channel_id == channelId && it.start_time <= timeSeconds && timeSeconds < it.end_time }
                if (airing.isNotEmpty()) {
                    result[channelId] = ChannelPrograms(channelId, airing)
                } else if (ignoreNotFound) {
                    val tba = EpgUtils.createTbaProgram(TimeUtils.roundDownToMinutes(30, timeSeconds), 30 * 60L, channelId)
                    result[channelId] = ChannelPrograms(channelId, listOf(tba))
                }
            }
            result
        }

    /** The guide's local store (the same as [epgDatabase]); fails without an appManager, which leaves it unset. */
    val database: EpgDataBaseImpl
        get() = epgDatabase

    /** The channel with [channelId] in the current line-up (as [getChannel]); null when there is none. */
    fun findChannel(channelId: String?): Channel? = getChannel(channelId)
    /** The guide's channel list ([getPrograms]: loaded on the first call, then replayed). */
    fun observeChannels(): Observable<List<Channel>> = getPrograms()

    /** The channel by id, as [getChannel] (the out-of-home check asks for it before the rules). */
    fun requestChannel(channelId: String?): Channel? = getChannel(channelId)

    /** The channel by id ([getChannel]) as a Single; an unknown id ends it with an error. */
    fun fetch(channelId: String?): Single<Channel> =
        Single.fromCallable { getChannel(channelId) ?: throw NoSuchElementException("No channel $channelId") }

    /**
     * The start of this manager's batch grid (EpgFragment.setupEpgLoader asks whether it is stale): the
     * earliest grid start of its regions' batch sets; without any, the current window, which is not stale.
     */
    val batchStartTime: Long
        get() {
            val batchManager = EpgBatchManager.getInstance()
            // Takes the earliest start among this manager's regions. Without any, it falls back to
            // now rounded down to the batch step: with a step of 3600 and now at 7250, that gives
            // 7200.
            return batchManager.batches.filter { regionIds.contains(it.regionId) }.minOfOrNull { it.batchStartTime }
                ?: TimeUtils.now() / batchManager.batchStepSeconds * batchManager.batchStepSeconds
        }

    /** Pauses the batch loader ([pauseLoader]; EpgFragment, before it clears the stale batches). */
    fun pauseLoading() = pauseLoader()

    /**
     * Builds the batches again after EpgFragment cleared them: the channels are loaded anew (each
     * region's load builds its batch set), then [validateBatches] resumes the loader and starts it.
     */
    fun initBatches() {
        // Fire and forget: the Disposable is not kept, and a failure is only logged.
        initEpgDataLoader().subscribe({}, { logMessage("initBatches failed: $it") })
    }

    /** The program with the given id ([loadProgram]); DetailsByIdDataSource, its only user, maps it to content. */
    fun findById(id: String): Single<com.symerex.client.rest.data.ProgramData> = loadProgram(id)
}
