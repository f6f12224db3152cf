/*
 * Packs many unrelated deferred UI and playback actions into one Runnable. run switches on kind
 * and casts target to the type that action needs, so a target of the wrong type throws
 * ClassCastException when it runs. The secondary constructors fix kind at 19 for a bare callback
 * and at 23 for a TV controller fragment. Kinds without their own branch, such as 3, 6 or 10, fall
 * into the else branch and treat target as a playback controls view.
 */
package app.ui

import alert.AlertDialogManager
import alert.AlertQueue
import kotlin.jvm.functions.Function0
import app.deeplink.LogTagHolder
import app.deeplink2.DeepLinkBuilder
import app.filter.FilteredLiveFragment
import app.lists.ListDialog
import app.media.PlaybackSession
import app.media.progress.MediaProgressTracker
import app.modules.ModuleConstants
import app.player2.BasePlayer
import app.playback5.BackgroundPlaybackFragment
import app.playback5.CredentialManager
import app.playback5.MarketingTileLoader
import app.playback5.PlaybackHelper
import profile.UserProfile
import app.cymevan.CymeVanModule
import app.resources.LogHelper
import app.scheduler.AndroidSchedulers
import com.symerex.client.connect.core.ActivityDelegateFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants
import com.symerex.client.connect.core.sequencer.tasks.NetworkCheckTask
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.mobile.MainShellActivity
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView
import com.symerex.client.connect.tv.DeferredTvAction
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.multiview.MultiViewFragment
import com.symerex.client.workerqueue.WorkerQueue
import playback2.AudioTrackDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.activity.ComponentActivity
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.LegacyPlayerControlView
import com.google.android.material.search.SearchView
import io.reactivex.rxjava3.internal.functions.Functions

/**
 * Runs one of several deferred UI actions on [target]; [kind] selects the action.
 */
class DispatchRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * Kind 19 invokes the callback directly on whichever thread runs this.
     */
    constructor(callback: Function0<Unit>) : this(callback, 19)

    constructor(fragment: TvControllerFragment, profile: UserProfile) : this(fragment, 23)

    override fun run() {
        when (kind) {
            0 -> {
                androidx.profileinstaller.ProfileInstaller.writeProfile(target as Context)
            }
            1 -> {
                val self = target as AlertDialogManager
                val queue = AlertQueue.getInstance()
                // Only one alert is moved per run. An empty queue ends the run with nothing
                // published.
                val alert = self.queuedAlerts.poll() ?: return
                val q = queue.subject.subject
                // When q has no observers, the alert is buffered in pending instead of being dropped.
                if (q.hasObservers()) q.onNext(alert) else queue.subject.pending.add(alert)
            }
            2 -> {
                val view = target as SearchView
                val edit = view.editText
                // Focus is requested first so the keyboard has a target. The accessibility event
                // is sent only if focus was gained.
                if (edit.requestFocus()) {
                    edit.sendAccessibilityEvent(8)
                }
                // When the view uses the window insets controller and one is available, the IME is
                // shown through it and the fallback below is skipped.
                if (view.isUseWindowInsetsController) {
                    val impl = androidx.core.view.ViewCompat.getWindowInsetsController(edit)
                    if (impl != null) {
                        impl.show(androidx.core.view.WindowInsetsCompat.Type.ime())
                        return
                    }
                }
                // The !! throws if the system service is unavailable.
                androidx.core.content.ContextCompat.getSystemService(
                    edit.context,
                    InputMethodManager::class.java,
                )!!.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
            }
            4 -> {
                val mediaProgressTracker = target as MediaProgressTracker
                val player = mediaProgressTracker.player
                if (player != null) {
                    // The payload is cast to BasePlayer. When it has a playback tracker, the
                    // shared logger's playback info is updated from it before any position
                    // logging.
                    val s = (player.payload as BasePlayer).playbackTracker
                    if (s != null) {
                        val d = AppLogger.getInstance()
                        val m = d.playbackInfo
                        m.update(s)
                    }
                }
                // Live media only logs the position. Milestone tracking runs only for VOD with a
                // player.
                if (mediaProgressTracker.mediaType === MediaConstants.MEDIA_TYPE.LIVE) {
                    if (player != null) {
                        val j = (player.payload as BasePlayer).mediaTime2
                        AppLogger.getInstance().debug("a", "media time: {}", j)
                    }
                } else if (mediaProgressTracker.mediaType === MediaConstants.MEDIA_TYPE.VOD && player != null) {
                    val j = (player.payload as BasePlayer).mediaTime2
                    AppLogger.getInstance().debug("a", "media time: {}", j)
                    val duration = mediaProgressTracker.duration
                    // A zero or negative duration skips milestones, which also keeps the division
                    // below from running.
                    if (duration > 0) {
                        val l = 100
                        // The percent is an integer and truncates. For example, 76000 of 100000
                        // gives 76, so the 75% branch fires if milestone 2 is not yet reached.
                        val percent = (l * j / duration).toInt()
                        var milestone: String? = null
                        // Checks run from the highest threshold down, and at most one fires per
                        // run, so a jump from 10 to 80 reports only 75%. The 100% case needs
                        // percent to be exactly 100. A percent above that, for example 120, falls
                        // through to the 95% check.
                        if (percent == l && !mediaProgressTracker.isMilestoneReached(4)) {
                            mediaProgressTracker.markMilestonesUpTo(4)
                            milestone = "100%"
                        } else if (percent >= 95 && !mediaProgressTracker.isMilestoneReached(3)) {
                            mediaProgressTracker.markMilestonesUpTo(3)
                            milestone = "95%"
                        } else if (percent >= 75 && !mediaProgressTracker.isMilestoneReached(2)) {
                            mediaProgressTracker.markMilestonesUpTo(2)
                            milestone = "75%"
                        } else if (percent >= 50 && !mediaProgressTracker.isMilestoneReached(1)) {
                            mediaProgressTracker.markMilestonesUpTo(1)
                            milestone = "50%"
                        } else if (percent >= 25 && !mediaProgressTracker.isMilestoneReached(0)) {
                            mediaProgressTracker.markMilestonesUpTo(0)
                            milestone = "25%"
                        }
                        // When a milestone is reached, the position is copied as a string into the
                        // session's media and session stats when they exist, and always into the
                        // logger's playback info.
                        if (milestone != null) {
                            val session = PlaybackSession.getInstance().session
                            if (session != null) {
                                val playerInfo = session.player
                                if (playerInfo != null) {
                                    playerInfo.mediaStats.VideoLastPosition = j.toString()
                                    playerInfo.sessionStats.VideoLastPosition = j.toString()
                                }
                            }
                            AppLogger.getInstance().playbackInfo.VideoLastPosition = j.toString()
                        }
                    }
                }
                // This is reached on every pass through this branch, whatever the media type and
                // whether or not there is a player.
                mediaProgressTracker.scheduleNextCheck()
            }
            5 -> {
                val fragment = target as FilteredLiveFragment
                // The fragment is refreshed before the title is shown or hidden.
                fragment.refresh()
                val dataManager = fragment.dataManager
                // Only mode 1 shows the title. Any other mode removes it from layout with GONE.
                if (dataManager.getMode() == 1) {
                    // The title is kept out of focus traversal, but its text is still announced.
                    fragment.titleView.setVisibility(View.VISIBLE)
                    fragment.titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                    AppManager.dependencyProvider.getAccessibilityHelper()
                        .announceDelayed(1000L, fragment.titleView.text.toString())
                } else {
                    fragment.titleView.setVisibility(View.GONE)
                }
            }
            7 -> {
                val module = target as CymeVanModule
                // The fallback callback can yield null, and the safe calls then make this branch
                // do nothing.
                val fragment = module.fallbackCallback.get() as androidx.leanback.app.RowsSupportFragment?
                val list = fragment?.verticalGridView
                list?.setScrollEnabled(true)
            }
            8 -> {
                val view = target as View
                // A visible view is only redrawn. Otherwise it is made visible.
                if (view.visibility == View.VISIBLE) view.invalidate() else view.setVisibility(View.VISIBLE)
            }
            9 -> {
                (target as TextView).requestFocus()
            }
            11 -> {
                val fragment = target as EPGFilterListFragment
                fragment.progressBar.setVisibility(View.VISIBLE)
            }
            12 -> {
                (target as ComponentActivity).invalidateMenu()
            }
            13 -> {
                (target as Toolbar).showOverflowMenu()
            }
            17 -> {
                (target as BackgroundPlaybackFragment).artworkView.setVisibility(View.GONE)
                // Hiding the artwork also stops the shared tile loader. A live subscription is
                // disposed, a null or already disposed one is left alone, and tileService is
                // cleared.
                val loader = MarketingTileLoader.INSTANCE
                val d = loader.tileSubscription
                if (d != null && !d.isDisposed()) {
                    d.dispose()
                }
                loader.tileService = null
            }
            18 -> {
                val self = target as PlaybackHelper
                // Restarts playback of whatever content the helper currently holds.
                self.playContent(self.currentContent)
            }
            19 -> {
                (target as Function0<*>)()
            }
            20 -> (target as OOHModeCheckTask).taskComplete()
            21 -> {
                val t = target as NetworkCheckTask
                AppLogger.getInstance().debug("Network", "Network Dialog - on Dismiss")
                // The task completes only if the network is connected when the dialog is
                // dismissed. Otherwise it stays incomplete.
                if (t.networkManager.isConnected) {
                    AppLogger.getInstance().debug("Network", "NetworkCheck:task completed by InternetListener")
                    t.taskComplete()
                }
            }
            22 -> {
                val self = target as MainShellActivity
                // Fire TV hosts a TV controller fragment in this activity. Other devices go
                // through the mobile flow, which ends by finishing this activity.
                if (AppManager.isFireTV()) {
                    var fragment: ActivityDelegateFragment? = null
                    try {
                        // If reflective creation fails, the failure is logged and fragment stays
                        // null, so nothing is attached.
                        fragment = TvControllerFragment::class.java.newInstance() as ActivityDelegateFragment
                    } catch (e: Exception) {
                        AppLogger.getInstance().debug(
                            self.logTag,
                            "Failed to find tv controller class with exception " + e,
                            *arrayOfNulls<Any>(0),
                        )
                    }

                    if (fragment != null) {
                        self.delegateHost.attach(fragment)
                    }
                } else {
                    val instance: LifecycleTracker = LifecycleTracker.getInstance()
                    val a: String = instance.getSessionId()
                    // created is true when the lifecycle session id differs from the last one
                    // seen. Because the id is stored right after the check, only the first run
                    // within a session reports true.
                    val created: Boolean = !MainShellActivity.lastSessionId.equals(a)
                    MainShellActivity.lastSessionId = a
                    val log_tag: LogTagHolder = self.deepLinkHelper
                    val intent: Intent? = self.intent
                    var uri: Uri? = null
                    if (intent != null) {
                        // A deep_link_url extra takes precedence over the intent's data URI.
                        uri = if (intent.hasExtra("deep_link_url")) {
                            Uri.parse(intent.getExtras()?.getString("deep_link_url"))
                        } else {
                            intent.data
                        }
                    }
                    if (uri != null) {
                        val deepLinkBase: String = self.getString(2132017990)
                        // A URI that starts with the string resource, compared case-sensitively,
                        // is dropped, so the home screen opens instead.
                        if (uri.toString().startsWith(deepLinkBase, false)) uri = null
                    }
                    if (uri != null) {
                        val log = AppLogger.getInstance()
                        val args: Array<Any> = arrayOf<Any>()
                        val tag: String = log_tag.tag
                        log.debug(tag, "Dispatch deeplink for Mobile", *args)
                        val intent = Intent("android.intent.action.VIEW", uri)
                        // The VIEW intent is started only if some activity resolves it. Otherwise
                        // the failure is logged, and the home link is not opened either.
                        if (intent.resolveActivity(self.getPackageManager()!!) != null) {
                            intent.addFlags(524288)
                            self.startActivity(intent)
                        } else {
                            val log2 = AppLogger.getInstance()
                            val tag: String = log_tag.tag
                            log2.error(tag, "Failed to find activity for mobile deeplink: " + uri)
                        }
                    } else {
                        AppLogger.getInstance().debug("DevDebug", "Starting Mobile Main Activity")
                        // With no usable deep link, the home link opens with extras that allow app
                        // launch and mark whether this is a new session.
                        DeepLinkBuilder.openLink(self, DeepLinkBuilder.buildHomeLink(), null, Intent().putExtra("allow_app_launch", true).putExtra("starting_for_new_session", created))
                    }
                    // The mobile path finishes this activity whether or not a deep link was
                    // launched.
                    self.finish()
                }
            }
            23 -> {
                val self = target as TvControllerFragment
                LogHelper.ToastStrings.logStartup()
                // Startup is logged even when a multiview fragment is showing, but nothing else
                // happens in that case.
                if (self.uiController.currentFragment is MultiViewFragment) {
                    return
                }
                val map = CredentialManager.fetchCredentials()
                // The fetched credentials are turned into a Completable, so only success or
                // failure matters. On success DeferredTvAction runs on the main thread, and errors
                // go to RxJava's error consumer.
                val completableSingle = io.reactivex.rxjava3.core.Completable.fromSingle(map)
                completableSingle.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DeferredTvAction(self, 1), Functions.ERROR_CONSUMER)
            }
            24 -> {
                // Unlike kind 19, the callback is handed to the worker queue instead of being
                // invoked here.
                WorkerQueue.WorkerTaskWithArg.execute(target as Function0<*>)
            }
            25 -> {
                (target as ModuleConstants).controller.refresh()
            }
            26 -> {
                val adapter = target as ListDialog.ItemAdapter
                adapter.notifyDataSetChanged()
            }
            27 -> {
                val adapter = target as AudioTrackDialog.AudioTrackAdapter
                adapter.notifyDataSetChanged()
            }
            else -> {
                // Fallback for every other kind. It clears the fast-forward and rewind overlays
                // and their animations, resets the accumulated seek steps, then seeks to the seek
                // bar's position.
                val self = target as MobilePlaybackControlsView
                self.forwardCounter.setVisibility(View.INVISIBLE)
                self.forwardSymbol.setVisibility(View.INVISIBLE)
                self.ffAnimator.clearAnimations()
                self.rewindCounter.setVisibility(View.INVISIBLE)
                self.rewindSymbol.setVisibility(View.INVISIBLE)
                self.rwdAnimator.clearAnimations()
                self.seekStepTotal = 0
                self.mediaPlaybackController.seekToSeekBarPosition()
                // A paused player is left as it is after the seek.
                if (self.mediaPlaybackController.isPlaying) {
                    self.mediaPlaybackController.refreshState()
                }
            }
        }
    }
}
