/*
 * A single holder class plays several unrelated roles, picked by an integer kind, with two untyped
 * slots (payload and extra) whose contents depend on that kind. Each secondary constructor fixes
 * the kind and fills the slots. Kind 0 holds a chain of stack-trace trimmers with a middle-out
 * fallback at 1024 frames, and kind 1 holds gradient color and position arrays. Kind 2 holds
 * content plus an activity, kind 6 holds path and screen parameter maps, and kind 10 holds an
 * empty concurrent attribute map. Most interface methods cast payload or extra without checking
 * kind, so calling one on a holder built for another role can fail at the cast. The companion
 * loads a featured carousel row off the main thread and supplies the 1024-character truncation
 * used for custom attributes.
 */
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
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.pcd.PCDPathResolver
import com.symerex.client.connect.core.profile.ProfileListener
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import com.symerex.client.vending.VendingManager
import config.ConfigHolder
import app.aggregator.TaskDispatcher
import featured.FeaturedItemsMapper
import featured.FeaturedRowObserver
import filter.ContentFilter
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
import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import org.slf4j.Logger
import app.drm.PlaybackCheck
import com.symerex.client.vending.PeriodicRefresher
import app.content.ContentAvailability
import tasks.ContentTask

/**
 * accept is the only method that branches on kind; every other override assumes the slot types of
 * one particular role.
 */
class CarouselTaskHolder(
    // selects which of the roles below this instance plays
    @JvmField val kind: Int,
    @JvmField var payload: Any?,
    @JvmField val extra: Any?
) : StackTraceTrimmingStrategy, PlaybackCheck, Consumer<Any>, Predicate<Any>, Provider<Any> {

    /**
     * Kind 2: checkAvailable reads payload as the ContentData.
     */
    constructor(data: ContentData, context: Activity) : this(2, data, context)

    /**
     * Kind 6: loadCarousel reads payload and extra as these maps; a null pathParams is replaced
     * there by an empty map.
     */
    constructor(pathParams: LinkedHashMap<*, *>?, screenParams: LinkedHashMap<*, *>) : this(6, pathParams, screenParams)

    /**
     * Kind 0: extra is a MiddleOutStrategy limited to 1024 frames, applied last in
     * getTrimmedStackTrace.
     */
    constructor(strategies: Array<StackTraceTrimmingStrategy>?) : this(0, strategies, MiddleOutStrategy(1024))

    /**
     * Kind 10: setCustomAttribute stores entries in this map, so it can be written from several
     * threads.
     */
    constructor() : this(10, null, ConcurrentHashMap<String, String>())

    /**
     * Copies element by element into primitive arrays; positions needs at least colors.size
     * entries, and elements must be Int and Float or the cast throws. Example: colors [c1, c2, c3]
     * with positions [0.0, 0.3, 1.0] give payload [c1, c2, c3] and extra [0.0, 0.3, 1.0].
     */
    constructor(colors: ArrayList<*>, positions: ArrayList<*>) : this(1, IntArray(colors.size), FloatArray(colors.size)) {
        val size = colors.size
        for (i in 0 until size) {
            (payload as IntArray)[i] = colors[i] as Int
            (extra as FloatArray)[i] = positions[i] as Float
        }
    }

    /**
     * Two stops, placed at 0.0 and 1.0.
     */
    constructor(startColor: Int, endColor: Int) : this(1, intArrayOf(startColor, endColor), floatArrayOf(0.0f, 1.0f))

    /**
     * Three stops, with the center color at 0.5.
     */
    constructor(startColor: Int, centerColor: Int, endColor: Int) : this(
        1,
        intArrayOf(startColor, centerColor, endColor),
        floatArrayOf(0.0f, 0.5f, 1.0f)
    )

    companion object {

        // Resolves a data source from the carousel path and the holder's two maps, fetches on the
        // IO scheduler and collects all results into one list on the main thread. The list is
        // mapped with FeaturedItemsMapper and passed to FeaturedRowObserver, which gets the
        // callback and position; errors go to TaskDispatcher.
        @JvmStatic
        fun loadCarousel(holder: CarouselTaskHolder, carousel: PCDCarouselData, position: Int, callback: io.reactivex.rxjava3.functions.BiConsumer<Any, Any>) {
            // One above the configured value: a config of 10 gives the mapper 11.
            val maxItems = AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row") + 1
            val request = PCDPathResolver().resolveDataSource(
                carousel.path,
                holder.payload as LinkedHashMap<String, String>? ?: LinkedHashMap(),
                holder.extra as LinkedHashMap<String, String>?,
                carousel.defaultRecordingGenre
            )
            val contents: Observable<*>
            if (request != null) {
                val dataSource = request.owner as ContentDataSource<Any?>
                contents = dataSource.fetch(request.value)
            } else {
                // A null request becomes an error stream, so TaskDispatcher receives it, with the
                // carousel id in the message, instead of the row observer.
                contents = Observable.error<ContentData>(Throwable("Data Source could not be created for the carousel " + carousel.id))
            }
            // toList emits only when the fetch completes, so the row is built once from the full
            // result.
            val items = contents.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toList()
            val mapper = FeaturedItemsMapper(maxItems)
            items.flatMap(mapper).subscribe(FeaturedRowObserver(carousel, callback, position), TaskDispatcher(carousel, 10))
        }

        // Returns null for null. Otherwise it strips characters up to and including space from
        // both ends, then keeps at most 1024 characters: "  ab " becomes "ab", and a
        // 1030-character trimmed string keeps its first 1024.
        @JvmStatic
        fun truncateTo1024(value: String?): String? {
            if (value != null) {
                val trimmed = value.trim { it <= ' ' }
                return if (trimmed.length > 1024) {
                    trimmed.substring(0, 1024)
                } else trimmed
            }
            return value
        }
    }

    /**
     * Kind 3 only logs the failure with the ComponentName from extra and ignores value. Every
     * other kind treats payload as a PeriodicRefresher and value as a Number.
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
                val refresh = refresher.connector.refreshSubscriptions()
                val listener = extra as ProfileListener?
                val onError = ErrorHandler(listener, 4)
                // The success and error handlers are both built around the same ProfileListener
                // taken from extra.
                refresh.subscribe(CompletionAction(listener, 6), onError)
            }
        }
    }

    override fun checkAvailable(): Observable<Boolean> {
        AppLogger.getInstance().info("PLAYBACKSEQUENCE", "Subscriptions check")
        // Observable.just takes an already computed value, so availability is checked when this
        // method is called, not when the result is subscribed.
        val result = Observable.just(ContentAvailability.isAvailable(payload as ContentData))
        return result
    }

    /**
     * Traces of 1024 frames or fewer come back unchanged. Otherwise the first strategy runs, and
     * the middle-out fallback runs only if the result is still over 1024. Example: 3000 frames
     * trimmed to 800 are returned as is; trimmed to 1500, they go through MiddleOutStrategy.
     */
    override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            return elements
        }
        val strategies = payload as Array<StackTraceTrimmingStrategy>
        var trimmed = elements
        // only the first strategy is tried before the fallback
        for (i in 0 until 1) {
            val strategy = strategies[i]
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = strategy.getTrimmedStackTrace(elements)
        }
        return if (trimmed.size > 1024) (extra as MiddleOutStrategy).getTrimmedStackTrace(trimmed) else trimmed
    }

    override fun checkAndResolve(): Observable<Boolean> {
        // fromCallable defers ContentTask until subscription, and subscribeOn runs it on the main
        // thread.
        val result = Observable.fromCallable(ContentTask(this, 2)).subscribeOn(AndroidSchedulers.mainThread())
        return result
    }

    override fun isBlocking(): Boolean {
        return true
    }

    /**
     * Fetches ClientConfig from the Provider in extra on every call and wraps it in a new
     * ConfigHolder each time.
     */
    override fun get(): Any {
        val config = (extra as Provider<*>).get() as ClientConfig
        val holder = ConfigHolder()
        holder.config = config
        return holder
    }

    /**
     * Constant 2 regardless of kind.
     */
    override fun getType(): Int {
        return 2
    }

    /**
     * A null key throws. The key is trimmed and truncated before use. A null value is stored as
     * the empty string.
     */
    fun setCustomAttribute(key: String?, value: String?) {
        var value = value
        if (key == null) throw IllegalArgumentException("Custom attribute key must not be null.")
        val trimmedKey = CarouselTaskHolder.truncateTo1024(key)!!

        val attrs = extra as ConcurrentHashMap<String, String>

        // Caps the map at 64 distinct keys. At 64 entries a new key is dropped with a debug log,
        // while an existing key is still overwritten.
        if (attrs.size >= 64 && !attrs.containsKey(trimmedKey)) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "Exceeded maximum number of custom attributes (64)", null)
            }
            return
        }
        // ConcurrentHashMap rejects null values, so null must become a string before the put.
        if (value == null) value = ""
        value = CarouselTaskHolder.truncateTo1024(value)
        attrs[trimmedKey] = value as String
    }

    /**
     * Keeps content that ContentFilter.matches accepts for the filter in payload and the String in
     * extra.
     */
    override fun test(obj: Any): Boolean {
        val data = obj as ContentData
        return ContentFilter.matches(payload as ContentFilter, data, extra as String)
    }

}
