package app.provider

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import app.binders.LogConfig
import app.di2.AppComponent
import app.di2.AppScope
import app.media.MediaUrlBuilder
import androidx.media3.common.StringProvider
import app.playback5.PlaybackHeaderPresenter
import app.postroll.PostRollEpisodeFetcher
import app.settings.SettingsStore
import com.google.android.gms.common.util.PlatformVersion
import com.google.firebase.iid.zzj
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ProgramData
import da.d_2
import da.m_2
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import javax.inject.Provider
import kotlinx.serialization.internal.L_2
import kotlinx.serialization.internal.b0
import kotlinx.serialization.internal.c0_2

/** Shared implementation of several callbacks; [kind] selects which behaviour applies. */
class TaskDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : l3.c_2<Any?, Any?>, Predicate<ContentData>, Provider<Any?>, Consumer<Any?>, c0_2 {

    /** Wraps [binder] as a [Messenger] or an IMessengerCompat proxy, depending on its interface descriptor. */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) : this(binder, binder.interfaceDescriptor)

    /**
     * IMessenger fills first with a Messenger and second with null; IMessengerCompat fills first
     * with null and second with a zzj proxy. Any other descriptor is logged and rejected with
     * RemoteException. A null descriptor reads as "null" in the log message.
     */
    private constructor(binder: IBinder, descriptor: String?) : this(
        0,
        if (descriptor == "android.os.IMessenger") Messenger(binder) else {
            if (descriptor == "com.google.android.gms.iid.IMessengerCompat") null else {
                val descriptorText = descriptor.toString()
                Log.w("MessengerIpcClient", descriptorText.length.let { if (it != 0) "Invalid interface descriptor: $descriptorText" else "Invalid interface descriptor: " })
                throw RemoteException()
            }
        },
        if (descriptor == "android.os.IMessenger") null else zzj(binder)
    )

    constructor(executor: ThreadPoolExecutor) : this(1, executor, s.a_2<Any, Any>())

    constructor(appScope: AppScope, contextProvider: Provider<*>, prefsProvider: Provider<*>) : this(5, contextProvider, prefsProvider)

    /**
     * Each instance starts with its own empty cache for h.
     */
    constructor(compute: X9.p_2<*, *, *>) : this(9, compute, ConcurrentHashMap<Any, Any>())

    override fun accept(value: Any?) {
        val extra = second
        val target = first
        when (kind) {
            7 -> {
                val e = value as Throwable
                (target as PlaybackHeaderPresenter).logger
                    .error(
                        "u",
                        "Cannot fetch program data for type {} {}",
                        extra as MediaConstants.MEDIA_TYPE,
                        e
                    )
                return
            }

            else -> {
                val list = value as List<*>
                val task = target as SeriesRecordingTask
                // All contents are kept, and matchingContents receives the subset whose program id
                // is in the id set.
                task.contents = list
                val items = list as Iterable<*>
                val matching = ArrayList<Any?>()
                for (item in items) {
                    val content = item as ContentData
                    // The current element of the shared ref is read on every item, so the id set
                    // in use is whatever the ref holds at that moment.
                    val ids = (extra as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Iterable<*>

                    val program: ProgramData? = content.program
                    // Content without a program looks up a null id, which matches only if the id
                    // set contains null.
                    if (ids.contains(program?.id)) {
                        matching.add(item)
                    }
                }
                task.matchingContents = matching
                return
            }
        }
    }

    override fun get(): Any? {
        when (kind) {
            4 -> {
                val connector: MobiRestConnector = (second as Provider<*>).get() as MobiRestConnector
                val n = (first as LogConfig)
                return connector.guideServices
            }

            5 -> {
                val context: Context = (first as Provider<*>).get() as Context
                val prefs: AppPreferences = (second as Provider<*>).get() as AppPreferences
                return SettingsStore(context, prefs)
            }

            else -> {
                val context: Context = (second as Provider<*>).get() as Context
                val n = (first as StringProvider)
                // Mode 0 is Context.MODE_PRIVATE.
                val sharedPreferences: SharedPreferences = context.getSharedPreferences("url_templates", 0)
                return MediaUrlBuilder(sharedPreferences, AppManager.appUtils, (AppManager.dependencyProvider.component as AppComponent).epgRepository())
            }
        }
    }

    // Caches computed results per class and per list of type arguments.
    override fun h(kClass: d_2, list: ArrayList<m_2>): Any? {
        val cache = second as ConcurrentHashMap<Any, Any>
        val key = LogConfig.toJavaClass(kClass)
        var entry: Any? = cache[key]
        if (entry == null) {
            entry = b0<Any>()
            // If another thread stored an entry first, adopt it so all callers for this class
            // share one per-arguments map.
            val existing = cache.putIfAbsent(key, entry)
            if (existing != null) {
                entry = existing
            }
        }
        val cacheEntry = entry as b0<*>

        // List equality makes the key order-sensitive, so the same type arguments in the same
        // order hit the same result.
        val typeKeys = ArrayList<Any?>(list.map { L_2(it) })
        val map = cacheEntry.a as ConcurrentHashMap<Any, Any>
        var cached = map.get(typeKeys)
        if (cached == null) {
            // Failures are cached as well, so a failing computation is not retried. getOrThrow
            // rethrows the same error on every later call.
            val result: Result<Any?> = try {
                Result.success((first as X9.p_2<Any?, Any?, Any?>).invoke(kClass, list))
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // Two threads may both compute the same key. putIfAbsent keeps the first stored
            // result, so every caller sees one value.
            cached = map.putIfAbsent(typeKeys, result)
            if (cached == null) {
                cached = result
            }
        }
        return (cached as Result<*>).getOrThrow()
    }

    override fun test(contentData: ContentData): Boolean {
        return PostRollEpisodeFetcher.isNextEpisodeEligible(first as PostRollEpisodeFetcher, contentData, second as String)
    }

    override fun then(task: l3.j_2<Any?>): Any? {
        // The task is dispatched again only on Android O or later when its result is 402.
        // Otherwise it is returned unchanged.
        if (!PlatformVersion.isAtLeastO() || (task.m() as Int) != 402) return task

        val intent = second as Intent
        return ClickHandler.dispatch(first as Context, intent).h(CallbackExecutors.DEFAULT, StatsListener.INSTANCE)
    }
}
