package app.carousel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import actions.CompletionAction
import android.app.Activity
import android.content.ComponentName
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.bumptech.glide.load.EncodeStrategy
import com.google.firebase.crashlytics.internal.common.DataTransportState
import com.google.firebase.crashlytics.internal.common.e_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDPathResolver
import com.symerex.client.connect.core.profile.ProfileListener
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import com.symerex.client.vending.VendingManager
import config.ConfigHolder
import errors.ErrorLogger
import featured.FeaturedItemsMapper
import featured.FeaturedRowObserver
import filter.ContentFilter
import h2.f_2
import handlers.ErrorHandler
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import javax.inject.Provider
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.C_2
import kotlinx.serialization.c_2
import kotlinx.serialization.internal.L_2
import kotlinx.serialization.internal.V_2
import kotlinx.serialization.internal.b0
import kotlinx.serialization.internal.c0_2
import kotlinx.serialization.internal.r_2
import l3.i_2
import l3.j_2
import l3.z_2
import m4.n_2
import org.slf4j.Logger
import playback.PlaybackStep
import refresh.PeriodicRefresher
import steps.AsyncStep
import subscription.SubscriptionChecker
import tasks.ContentTask

/**
 * Each instance plays one role, chosen by kind. The methods cast payload and extra to that role's
 * types, so calling a method meant for another kind throws ClassCastException.
 */
class CarouselTaskHolder(
    // selects which of the roles below this instance plays
    @JvmField val kind: Int,
    @JvmField var payload: Any?,
    @JvmField val extra: Any?
) : b_2, PlaybackStep, Consumer<Any>, Predicate<Any>, Provider<Any>, c0_2, i_2<Any?, Any?>, f_2<Any>, AsyncStep {

    constructor(data: ContentData, context: Activity) : this(2, data, context)

    constructor(pathParams: LinkedHashMap<*, *>?, screenParams: LinkedHashMap<*, *>) : this(6, pathParams, screenParams)

    constructor(strategies: Array<b_2>?) : this(0, strategies, C_2(1))

    constructor() : this(10, null, ConcurrentHashMap<String, String>())

    constructor(compute: (KClass<Any>, List<KType>) -> c_2<*>?) : this(8, compute, r_2<V_2<b0>>())

    /**
     * Kind 1 keeps colors in an IntArray and stops in a FloatArray of the same length. A shorter
     * positions list throws IndexOutOfBounds, and non-Int or non-Float elements throw
     * ClassCastException.
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) : this(1, IntArray(colors.size), FloatArray(colors.size)) {
        val size = colors.size
        for (i in 0 until size) {
            (payload as IntArray)[i] = colors[i] as Int
            (extra as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * Two colors are placed at stops 0 and 1.
     */
    constructor(startColor: Int, endColor: Int) : this(1, intArrayOf(startColor, endColor), floatArrayOf(0.0f, 1.0f))

    /**
     * The center color sits at the midpoint, 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) : this(
        1,
        intArrayOf(startColor, centerColor, endColor),
        floatArrayOf(0.0f, 0.5f, 1.0f)
    )

    /**
     * The arguments are stored swapped: the executor becomes payload and the core becomes extra,
     * matching how then() reads them.
     */
    constructor(crashlyticsCore: n_2?, executor: Executor?) : this(9, executor, crashlyticsCore)

    companion object {

        @JvmStatic
        fun loadCarousel(holder: CarouselTaskHolder, carousel: PCDCarouselData, position: Int, callback: D9.b_2) {
            // One more than the configured value is used; a setting of 10 gives the mapper 11.
            val maxItems = AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row") + 1
            val request = PCDPathResolver().resolve(
                carousel.path,
                holder.payload as LinkedHashMap<*, *>?,
                holder.extra as LinkedHashMap<*, *>?,
                carousel.options
            )
            val contents: Observable<*>
            // A null resolution becomes an error source, so the failure reaches ErrorLogger
            // through the same subscription instead of throwing here.
            if (request != null) {
                val dataSource = request.dataSource
                contents = dataSource.getContentData(request.request)
            } else {
                contents = Observable.error(Throwable("Data Source could not be created for the carousel " + carousel.id))
            }
            // toList waits for the source to finish and emits every item as a single list to the
            // mapper.
            val items = contents.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toList()
            val mapper = FeaturedItemsMapper(maxItems)
            SingleFlatMap(items, mapper).j(FeaturedRowObserver(carousel, callback, position), ErrorLogger(carousel, 10))
        }

        @JvmStatic
        fun truncateTo1024(value: String?): String? {
            if (value != null) {
                // Every char at or below a space is stripped from both ends, then the result is
                // capped at 1024 chars. "  ab " gives "ab", a 1500-char value keeps its first
                // 1024, and null is returned as null.
                val trimmed = value.trim { it <= ' ' }
                return if (trimmed.length > 1024) {
                    trimmed.substring(0, 1024)
                } else trimmed
            }
            return value
        }
    }

    override fun onComplete(exception: Exception?) {
        val source = payload as l3.k_2<Any?>
        if (exception != null) {
            source.c(exception)
        } else {
            source.d(extra as m4.u)
        }
    }

    /**
     * Kind 3 only logs. Every other kind treats payload as a PeriodicRefresher, and the value must
     * be a Number, though its result is discarded.
     */
    override fun accept(value: Any) {
        when (kind) {
            3 -> {
                val message = "Failed to update last opened time: " + (extra as ComponentName?)
                LaunchItemsManager.logError(message)
            }
            else -> {
                (value as Number).toLong()
                val refresher = payload as PeriodicRefresher
                (refresher.logger as Logger).info("Periodic Refresher: Periodic refresh triggers refresh Subscriptions")
                val refresh = (refresher.vendingManager as VendingManager).refreshSubscriptions()
                val listener = extra as ProfileListener?
                val onError = ErrorHandler(listener, 4)
                refresh.t(CompletionAction(listener, 6), onError)
            }
        }
    }

    override fun b(options: h2.d_2?): EncodeStrategy {
        return EncodeStrategy.TRANSFORMED
    }

    override fun check(): Observable<Boolean> {
        AppLogger.getInstance().info("PLAYBACKSEQUENCE", "Subscriptions check")
        val result = Observable.just(SubscriptionChecker.isSubscribed(payload as ContentData))
        return result
    }

    override fun d(data: Any, file: File?, options: h2.d_2?): Boolean {
        val resource = data as j2.l_2<*>
        val bitmapResource = q2.d_2((resource.get() as BitmapDrawable).bitmap, payload as k2.b_2)
        return (extra as q2.b_2).d(bitmapResource, file, options)
    }

    /**
     * Traces of 1024 frames or fewer are returned untouched.
     */
    override fun e(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            return elements
        }
        // strategies[0] is always read on the oversized path, so an empty array throws.
        val strategies = payload as Array<b_2>
        var trimmed = elements
        // only the first strategy is tried before the fallback
        for (i in 0 until 1) {
            val strategy = strategies[i]
            if (trimmed.size <= 1024) {
                break
            }
            // The strategy receives the original elements, not a previous result.
            trimmed = strategy.e(elements)
        }
        // If the strategy still leaves more than 1024 frames, extra is applied as a last step.
        return if (trimmed.size > 1024) (extra as C_2).e(trimmed) else trimmed
    }

    override fun prepare(): Observable<*> {
        val result = Observable.fromCallable(ContentTask(this, 2)).subscribeOn(AndroidSchedulers.mainThread())
        return result
    }

    override fun isSticky(): Boolean {
        return true
    }

    override fun get(): Any {
        // Each call builds a new ConfigHolder from the provider's current config.
        val config = (extra as Provider<*>).get() as ClientConfig
        val holder = ConfigHolder()
        holder.config = config
        return holder
    }

    override fun getType(): Int {
        return 2
    }

    /**
     * Results are cached per class and per list of type arguments. runCatching stores failures
     * too, so a failed compute is not retried for the same key.
     */
    override fun h(key: KClass<Any>, types: ArrayList<KType>): Result<c_2<*>?> {
        val entryRef = (extra as r_2<*>).get(key.java) as V_2<b0>
        val entry = entryRef.a.get() ?: entryRef.a { b0() }
        // Each KType is wrapped in L_2, and the list of wrappers is the cache key.
        val wrappedTypes = ArrayList<L_2>(types.size)
        for (type in types) {
            wrappedTypes.add(L_2(type))
        }
        val cache = entry.a
        var cached = cache.get(wrappedTypes)
        if (cached == null) {
            val compute = payload as ((KClass<Any>, List<KType>) -> c_2<*>?)
            val result = runCatching { compute.invoke(key, types) }
            // Two threads may both compute, but putIfAbsent keeps the first stored Result and both
            // callers return that one.
            cached = cache.putIfAbsent(wrappedTypes, result) ?: result
        }
        return cached as Result<c_2<*>?>
    }

    fun setCustomAttribute(key: String?, value: String?) {
        var value = value
        if (key == null) throw IllegalArgumentException("Custom attribute key must not be null.")
        // A non-null input always yields a non-null result from truncateTo1024.
        val trimmedKey = CarouselTaskHolder.truncateTo1024(key)!!

        val attrs = extra as ConcurrentHashMap<String, String>

        // At most 64 keys are kept. Existing keys can still be updated once the map is full, but
        // new keys are dropped and logged only at debug level.
        if (attrs.size >= 64 && !attrs.containsKey(trimmedKey)) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Exceeded maximum number of custom attributes (64)", null)
            }
            return
        }
        // A null value is stored as an empty string, since the map holds no nulls.
        if (value == null) value = ""
        value = CarouselTaskHolder.truncateTo1024(value)
        attrs[trimmedKey] = value as String
    }

    override fun test(obj: Any): Boolean {
        val data = obj as ContentData
        return ContentFilter.matches(payload as ContentFilter, data, extra as String)
    }

    @Throws(IOException::class)
    override fun then(value: Any?): j_2<Any?> {
        val settings = value as y4.b_2?
        val task: z_2<Any?>
        // With null settings no reports are sent and the returned task completes with null.
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            task = l3.m_2.e(null)
        } else {
            val core = extra as n_2
            val controller = core.o
            val dataTransport = controller.k.e(settings)
            // Each pending report file is updated with settings.e, wrapped as a report and queued
            // on the controller's worker.
            for (file in controller.h()) {
                e_2.b(file, settings.e)
                val report = com.google.firebase.crashlytics.internal.report.model.b_2(file, e_2.D)
                val sendTask = e_2.m_2(controller.b, report, dataTransport)
                val worker = controller.f
                worker.a(c2.f_2(sendTask, 1))
            }
            val transport = core.o.t
            val state = DataTransportState.b(settings)
            // Transport is started on the executor passed to the constructor.
            transport.b(payload as Executor, state)
            task = core.n
        }
        return task
    }
}
