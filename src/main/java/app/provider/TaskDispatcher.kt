/*
 * One object serves as a predicate, a provider or a consumer, and the integer kind chosen at
 * construction decides what accept and get do, while test ignores it. The callbacks cast first and
 * second to whatever that kind needs, so a wrong kind or argument type fails with a
 * ClassCastException only when the callback runs. None of the branches keeps state of its own;
 * results go to the caller or into the target objects.
 */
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
import app.binders.LogConfig as StringProvider
import app.playback5.PlaybackHeaderPresenter
import app.postroll.PostRollEpisodeFetcher
import app.settings.SettingsStore
import com.google.android.gms.common.util.PlatformVersion
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ProgramData
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import javax.inject.Provider

/** Shared implementation of several callbacks; [kind] selects which behaviour applies. */
class TaskDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : Predicate<ContentData>, Provider<Any?>, Consumer<Any> {

    /**
     * Fixes kind to 5, so get builds a SettingsStore from the context provider in first and the
     * preferences provider in second.
     */
    constructor(appScope: AppScope, contextProvider: Provider<*>, prefsProvider: Provider<*>) : this(5, contextProvider, prefsProvider)

    override fun accept(value: Any) {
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
                // The full list is stored on the task before filtering, so contents and
                // matchingContents are both set from the same emission.
                val task = target as SeriesRecordingTask
                task.contents = list
                val items = list as Iterable<*>
                val matching = ArrayList<Any?>()
                for (item in items) {
                    val content = item as ContentData
                    // The id collection is read from the reference on each pass, so ids placed
                    // there after construction are used.
                    val ids = (extra as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Iterable<*>

                    val program: ProgramData? = content.program
                    // With ids [3, 5] and items whose program ids are 3 and 4, only the first item
                    // is kept; an item without a program is kept only if the ids contain null.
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
                // The connector is resolved from the provider on each call.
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
                // Uses a private preferences file named url_templates, so the builder reads
                // templates stored only by this app.
                val sharedPreferences: SharedPreferences = context.getSharedPreferences("url_templates", Context.MODE_PRIVATE)
                return MediaUrlBuilder(sharedPreferences, AppManager.getAppInfo(), (AppManager.dependencyProvider.component as AppComponent).epgRepository)
            }
        }
    }

    override fun test(contentData: ContentData): Boolean {
        // Delegates to the fetcher in first, passing second as a String.
        return PostRollEpisodeFetcher.isNextEpisodeEligible(first as PostRollEpisodeFetcher, contentData, second as String)
    }
}
