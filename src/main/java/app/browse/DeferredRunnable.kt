/*
 * Runs one of many small deferred actions, chosen by an integer kind, against an untyped target,
 * and implements RxJava's Action so it can be passed to Completable.fromAction or a scheduler.
 * run() casts the target to the type that its kind expects and does that one job, so a target that
 * does not match its kind fails with ClassCastException. The jobs include binding loaded movie
 * details, finishing or failing sequencer tasks, refreshing tokens, sending local broadcasts,
 * installing an HTTP cache and preparing a record-options screen. Any kind that is not listed,
 * including a negative one, falls to the record-options branch.
 */
package app.browse

import app.dispatch.CallbackDispatcher as SwitchConsumer
import kotlin.jvm.functions.Function0 as Callback2
import app.helpers.RecordingAwareHelper
import app.media.MediaUrlBuilder
import modules.ModuleItem
import app.moviedetails2.DetailsAdapter
import app.moviedetails2.MovieDetailsHolder
import app.recording.series.RecordOptionsFragment
import app.rows.ContentRowAdapterHolder
import com.symerex.client.connect.core.ErrorConsumer as ThrowableConsumer
import app.runnables.ViewRunnable
import app.series.ContentDataSource2
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.RefreshTimer as AuthTokenHolder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginSteps as AppLoginConfigKt
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler
import com.symerex.client.connect.core.recording.ScheduledEpisodeLoader
import com.symerex.client.connect.core.recording.SeriesRecordingTask
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.sequencer.tasks.ChannelSyncTask
import com.symerex.client.connect.core.sequencer.tasks.OttDeeplinkTask
import com.symerex.client.connect.core.sequencer.tasks.RefreshTimestampTask
import com.symerex.client.connect.core.sequencer.tasks.ActivityInitTask as SeriesRecordingSequence
import com.symerex.client.connect.core.ui.ContentLabels
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ContentImages as ImageUtils
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.tv.deeplink.DeeplinkHandler
import com.symerex.client.connect.tv.hpt.event.AdEventExecutor
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import com.symerex.visualseek.MobiVisualSeek
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.ArrayList

/**
 * Every branch except kind 2 casts target to a non-null type, so a null target throws as soon as
 * run() reaches that cast.
 */
@Suppress("ALL")
class DeferredRunnable(val target: Any?, val kind: Int) : Action {

    /**
     * The class keeps no state beyond the two constructor values, so the same instance can be run
     * more than once and repeats its work each time.
     */
    override fun run() {
        when (kind) {
            // SwitchRunnable kind 0 wraps this same kind-0 action in a Completable.
            0 -> {
                (target as PagedContentRow).presenter.dismiss()
            }
            1 -> {
                val holder = target as ContentRowAdapterHolder
                val adapter = holder.adapter
                val item = holder.item
                // indexOf below zero means the item is absent, so running this twice never adds
                // the item a second time.
                if (adapter.indexOf(item) < 0) {
                    adapter.add(item)
                }
            }
            2 -> {
                // Only logs and never reads target, so any target, even null, works for this kind.
                AdEventExecutor.log("Successfully triggered urls..")
            }
            3 -> {
                val holder = target as MovieDetailsHolder
                // The content is stored on the activity and bound, and loading is cleared, before
                // any image or module work, so the screen shows data even if a later step throws.
                AppLogger.getLogger().debug("c", "Loaded Movies.")
                val activity = holder.activity
                val loader = holder.presenter
                val data = loader.content()
                activity.content = data
                activity.binding.bind(data)
                activity.setLoading(false)
                // Logos and background images are set only on mobile; other platforms go straight
                // to building the details module.
                if (AppManager.isMobile()) {
                    // content() is read again here and must be non-null, because !! throws on
                    // null.
                    val content = loader.content()!!
                    // Live content gets its channel logo loaded into the background image view,
                    // and the network-logo view is left untouched.
                    if (content.isLive()) {
                        ContentLabels.NetworkLabelResolver.loadChannelLogo(content.getChannelId(), activity.backgroundImage as SimpleDraweeView, null, 12)
                    } else {
                        // The logo is hidden first, so it stays hidden whenever the resolver
                        // returns no URL text.
                        activity.networkLogo.visibility = View.GONE
                        val logoPath = ContentLabels.NetworkLabelResolver.getNetworkLogoUrl(content)
                        if (StringUtils.hasText(logoPath)) {
                            activity.networkLogo.visibility = View.VISIBLE
                            ContentLabels.NetworkLabelResolver.loadImage(logoPath, activity.networkLogo, "info_module_network_logo", null, null, false, 120)
                        }
                        // The background falls back in order: wallpaper image, then the content's
                        // imageUrl, then the poster image; if none exists, the background view is
                        // left as it was.
                        val imageData = ImageUtils.findImage(content, "wallpaper")
                        if (imageData != null) {
                            activity.backgroundImage.visibility = View.VISIBLE
                            val builder = FrescoImage.Builder(activity.backgroundImage)
                            builder.image(imageData)
                            builder.aspect = FrescoImage.ImageAspect.WALLPAPER
                            builder.placeholders(2131492873, 2131492872)
                            builder.load()
                        } else if (StringUtils.hasText(content.imageUrl)) {
                            activity.backgroundImage.visibility = View.VISIBLE
                            val builder = FrescoImage.Builder(activity.backgroundImage)
                            builder.content(content)
                            builder.placeholders(2131492930, 2131492929)
                            builder.load()
                        } else {
                            val posterData = ImageUtils.findImage(content, "poster")
                            if (posterData != null) {
                                activity.backgroundImage.visibility = View.VISIBLE
                                val builder = FrescoImage.Builder(activity.backgroundImage)
                                builder.image(posterData)
                                builder.placeholders(2131492930, 2131492929)
                                builder.load()
                            }
                        }
                    }
                }
                // The new details adapter shares the activity's recordings helper, is kept on the
                // activity, and is paired with the presenter in a ModuleItem that is appended to
                // the modules list.
                val recordingsHelper = activity.recordingsHelper
                val adapter = DetailsAdapter()
                adapter.listener = RecordingAwareHelper(0.toByte(), 22)
                adapter.recordingsHelper = recordingsHelper
                activity.detailsAdapter = adapter
                val moduleItem = ModuleItem(loader, adapter)
                activity.modules.add(moduleItem)
                // The adapter is notified before onModulesLoaded, so that callback runs with the
                // new module already in the list.
                activity.modulesAdapter.notifyChanged()
                activity.onModulesLoaded()
            }
            4 -> {
                val seek = target as MobiVisualSeek
                try {
                    // HttpResponseCache is reached through reflection and installed under
                    // cache/http, with 5,242,880 bytes (5 MiB) as its maximum size.
                    val cacheDir = seek.appContext.cacheDir
                    val file = File(cacheDir, "http")
                    Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("install", File::class.java, Long::class.javaPrimitiveType)
                        .invoke(null, file, 5242880L)
                } catch (e: Exception) {
                    // Any failure in the lookup or the install call is only logged, so the action
                    // still completes without a cache.
                    Log.e("MobiVisualSeek", "httpResponseCacheNotAvailable with exception " + e.message)
                }

            }
            5 -> {
                val lists = target as ContentDataSource2
                val primary = lists.availableItems as ArrayList<Any?>
                val primaryCopy = ArrayList(primary)
                val secondary = lists.otherItems as ArrayList<Any?>
                val secondaryCopy = ArrayList(secondary)
                primary.clear()
                primary.addAll(primaryCopy)
                secondary.clear()
                secondary.addAll(secondaryCopy)
            }
            6 -> {
                val holder = target as AuthTokenHolder
                // Forces an access-token refresh through the holder's controller; target supplies
                // only the controller.
                AuthController.logger.log.i("Auth", "refreshing tokens now")
                holder.controller.refreshAccessToken(true, false)
            }
            7 -> {
                // The AppManager serves as the Context for LocalBroadcastManager, so only
                // receivers registered in this process get the intent.
                val manager = target as AppManager
                AppLogger.getLogger().debug("VendingManager", "Broadcasting Vending change.")
                val intent = Intent("com.symerex.vending.SUBSCRIPTION_CHANGED")
                LocalBroadcastManager.getInstance(manager).sendBroadcast(intent)
            }
            8 -> {
                AppLoginConfigKt.runProfileRefreshStep(target as ProfileManager)
            }
            9 -> {
                (target as ManageRecordingsViewModel).refreshAllRecordings()
            }
            10 -> {
                val action = target as RecordingActionBase
                // The message is looked up in the action's dictionary and shown as a long toast in
                // the action's context.
                val message = action.dictionary.getString(2132018774)
                ToastHelper.show(action.context, message, ToastHelper.Duration.LONG)
            }
            11 -> {
                val handler = target as RecordingsRefreshPolicyHandler
                AppLogger.getLogger().debug("RecordingsRefreshPolicyHandler", "Refresh completed.")
                handler.syncWatchedState()
            }
            12 -> {
                val scheduledEpisodeLoader = target as ScheduledEpisodeLoader
                // The timestamp is written only when the loader's flag is set; apply() saves it
                // asynchronously and does not report errors.
                if (scheduledEpisodeLoader.shouldSaveTimestamp) {
                    val seconds = TimeUtils.now()
                    val preferences = scheduledEpisodeLoader.preferences
                    val edit: SharedPreferences.Editor = preferences.editor
                    edit.putLong("scheduled_episodes_update_timestamp", seconds)
                    edit.apply()
                }
            }
            13 -> {
                (target as SeriesRecordingTask).contentLoaded = true
            }
            14 -> {
                (target as SeriesRecordingSequence).listener.onReady()
            }
            15 -> {
                val task = target as RefreshTimestampTask
                // The static lastRunTime is set before taskComplete(), so anything reacting to
                // completion already sees the new time in milliseconds.
                RefreshTimestampTask.lastRunTime = System.currentTimeMillis()
                task.taskComplete()
            }
            16 -> {
                val task = target as OttDeeplinkTask
                // The task fails with an exception unless the OTT handler reports loaded, so
                // exactly one of taskError or taskComplete is called.
                if (!task.ottDeeplinkHandler.loaded) {
                    task.taskError(Exception("Failed to initialized OTT Instructions"))
                } else {
                    task.taskComplete()
                }
            }
            17 -> {
                val task = target as ChannelSyncTask
                val builder = task.urlBuilder
                val disposable = builder.channelListDisposable
                // Any earlier subscription is disposed and cleared first, so the builder holds at
                // most one live subscription to channel-list changes.
                if (disposable != null) {
                    disposable.dispose()
                    builder.channelListDisposable = null
                }
                MediaUrlBuilder.logDebug("Subscribe to Channel list changes")
                // The subscription runs on the io scheduler; new lists go to CallbackDispatcher
                // kind 6 with the builder, and errors go to ErrorConsumer kind 8.
                builder.channelListDisposable = AppManager.dependencies.getChannels().channelListChanges
                    .subscribeOn(Schedulers.io())
                    .subscribe(SwitchConsumer(builder, 6), ThrowableConsumer(8))
                // The task completes as soon as the subscription exists, without waiting for the
                // first channel list.
                task.taskComplete()
            }
            18 -> {
                val handler = target as DeeplinkHandler
                handler.processPending()
            }
            19 -> {
                (target as Callback2<*>).invoke()
            }
            20 -> {
                val fragment = target as MobilePlaybackFragment
                // Playback resumes from the fragment's saved content and saved position.
                fragment.restorePlayback(fragment.savedContent, fragment.savedPosition)
            }
            else -> {
                // This branch shows the options container when its view exists and refreshes the
                // options; onViewReady() is then called on every path.
                val fragment = target as RecordOptionsFragment
                val views = fragment.optionsView
                if (views != null) {
                    views.container.visibility = View.VISIBLE
                }
                fragment.refreshOptions()
                // With original options present and the feature on, ViewRunnable kind 22 is posted
                // one second (1000 ms) later; without original options, focus moves to the default
                // view if there is one.
                if (fragment.model.options.originalOptions != null) {
                    if (AppManager.environment.getFeatures().isEnabled()) {
                        fragment.handler.postDelayed(ViewRunnable(fragment, 22), 1000L)
                    }
                } else {
                    fragment.views?.defaultFocusView?.requestFocus()
                }
                fragment.presenter.onViewReady()
            }
        }
    }
}
