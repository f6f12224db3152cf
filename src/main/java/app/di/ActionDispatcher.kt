/*
 * Bundles unrelated callbacks into one class: each interface method casts payload to the type its
 * kind calls for, so a payload that does not match the method called fails with
 * ClassCastException. The secondary constructors fix the kind from the argument type (Resources
 * gives 8, Annotations 25, an Int a new ReentrantLock with kind 0), while the primary one accepts
 * any pairing. Track labels pass from getTrackName through getRoleFlagsLabel and getLanguageLabel
 * into joinLabels, all reading strings from a Resources payload. accept and then pick their branch
 * by kind at call time, and the companion holds genre binding, a codec parser and the not-null
 * thrower.
 */
package app.di

import actions.RunnableHolder
import android.content.res.Resources
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.media3.common.Format
import androidx.media3.ui.TrackNameProvider
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DialogAction
import com.symerex.client.connect.core.DnsResultValue as DnsState
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.EpgChannelManager as EpdDataLoader
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.session.HeartbeatEvent
import com.symerex.client.connect.core.media.session.State
import com.symerex.client.connect.core.recording.RecordingErrorHandler2 as RecordingErrorReporter
import com.symerex.client.connect.core.recording.RecordingEvent
import com.symerex.client.connect.core.recording.RecordingException
import com.symerex.client.connect.core.recording.RecordingListCache
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RecordingsViewModel
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsPresenter as SeriesOptionsController
import com.symerex.client.connect.core.sequencer.tasks.DataLoadTask
import com.symerex.client.connect.core.ui.ImageLoader
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.ContentUtil
import com.symerex.client.connect.tv.deeplink.DeeplinkErrorDialogListener as DialogCallbacks
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.mobile.recordings.RecordingDetailsViewModel
import com.symerex.client.connect.mobile.recordings.RecordingsSummary
import com.symerex.client.connect.tv.android.WatchNextController as WatchNextSynchronizer
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler as PlaybackDeeplinkHandler
import com.symerex.client.connect.tv.settings.legal.DNSFragment as LegalSettingsFragment
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.google.firebase.components.ComponentContainer as ComponentLookup
import com.google.firebase.components.ComponentFactory as InstanceFactory
import io.reactivex.rxjava3.functions.Consumer as ValueConsumer
import crashreports.CrashReportSender
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId as SessionReport
import tv.inline.ContentWrapper as DetailsItem
import details.BadgeBinder
import app.cards.CardViewHolder as DetailsViewHolder
import app.cards.RecordingCardHolder
import details.WallpaperLoader
import alert.AlertBuilder
import app.error.ErrorDialog
import alert.SimpleAlert
import io.reactivex.rxjava3.core.CompletableEmitter as CompletionEmitter
import io.reactivex.rxjava3.core.SingleEmitter as SingleResultEmitter
import heartbeat.HeartbeatTimer
import java.util.Locale
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotated
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import androidx.media3.common.util.ParsableByteArray as ByteReader
import androidx.media3.common.util.Util as PlatformInfo
import metadata.MetadataFormatter
import androidx.media3.common.MimeTypes as MimeTypeUtil
import app.player2.BasePlayer as PlayerInterface
import app.playback5.PlaybackControlsFragment as PlayerControlsFragment
import playerevents.PlayerEvent
import playerevents.PlayerEventDispatcher
import app.media.PlaybackSession as PlaybackSessionManager
import com.google.android.gms.tasks.Task as BackgroundTask
import com.google.android.gms.tasks.OnCanceledListener as CancelListener
import com.google.android.gms.tasks.OnSuccessListener as SuccessListener
import com.google.android.gms.tasks.Continuation as TaskContinuation

// One class serving many roles; kind selects the role and payload holds its state.
class ActionDispatcher(@JvmField val payload: Any?, val kind: Int) :
    Lockable,
    ValueConsumer<Any>,
    TrackNameProvider,
    InstanceFactory<Any?>,
    Annotated,
    SuccessListener<Any?>,
    TaskContinuation<Any?, Any?> {
    /**
     * As a Task continuation the result of this method becomes the next task's value: kind 27
     * returns whatever the payload Callable yields, and every other kind treats the payload as a
     * CrashReportSender and returns true or false for whether the report was enqueued.
     */
    override fun then(task: BackgroundTask<Any?>): Any? = when (kind) {
        27 -> (payload as Callable<*>).call()
        else -> {
            val sender = payload as CrashReportSender
            // Only a successful task is asked for its result, which is cast to the session report
            // whose id is used for both the log line and the deletion.
            if (task.isSuccessful()) {
                val report = task.getResult() as SessionReport
                val message = "Crashlytics report successfully enqueued to DataTransport: " + report.getSessionId()
                // The message string is built every time, but it is written only when DEBUG
                // logging is enabled for the FirebaseCrashlytics tag.
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", message, null)
                }
                // The finalized report is deleted only after a successful enqueue; the failure
                // branch below deletes nothing, so that report stays in the store.
                sender.reportStore.deleteFinalizedReport(report.getSessionId())
                true
            } else {
                // The task's exception is passed to the log as the throwable; the result is false
                // whether or not logging is enabled.
                val e = task.getException()
                if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", e)
                }
                false
            }
        }
    }

    /**
     * Fills a details row: the title with its episode suffix, a metadata line, the wallpaper, the
     * progress bar, the badges and the network logo. The payload must be a WallpaperLoader, as
     * with the Byte constructor (kind 22).
     */
    fun bindInfoCard(holder: DetailsViewHolder, item: DetailsItem) {
        // The !! throws NullPointerException when the item has no content data, whereas bindGenre
        // hides its view in that case.
        val data = item.getContentData()!!
        holder.getTitleView().text = data.title + ContentUtil.getEpisodeSuffix(data)
        // The template is a StringBuilder of brace placeholders separated by bullet characters
        // (U+2022), and MetadataFormatter fills it from the content data.
        MetadataFormatter.format(
            holder.getMetadataView(),
            data,
            StringBuilder().append("{year} \u2022 {parental_guidance_rating} \u2022 {duration} "),
            true
        )
        val wallpaperView = holder.getWallpaperView()
        val loader = payload as WallpaperLoader
        // Once the wallpaper view reports that it is loaded, this whole block is skipped,
        // including hiding the overlay, so a rebind does not reload the image.
        if (!WallpaperLoader.isLoaded(wallpaperView)) {
            val overlay = holder.getWallpaperOverlay()
            if (overlay != null) {
                overlay.visibility = View.GONE
            }
            if (!data.isChannel()) {
                // The && short-circuits, so the series wallpaper is tried only when the program
                // wallpaper fails. The fallback image and title are shown only when both fail.
                if (!loader.loadProgramWallpaper(wallpaperView, data) && !loader.loadSeriesWallpaper(wallpaperView, data)) {
                    loader.showFallback(holder.getFallbackImageView(), data, holder.getFallbackTitleView())
                }
            } else {
                val channelId = data.getChannelId()
                val draweeView = wallpaperView as SimpleDraweeView
                // Channels skip the program and series chain. The cast throws if the holder's
                // wallpaper view is not a SimpleDraweeView.
                ImageLoader.Companion.loadChannelWallpaper(channelId, draweeView, "info_module_wallpaper_network_fallback", 8)
            }
        }
        // When progress is hidden or restricted mode is on, the bar is left untouched and keeps
        // whatever visibility it had before.
        if (!item.hideProgress && !ClientUtils.isRestrictedMode()) {
            val progressData = item.getContentData()
            val bar = holder.progressBar
            // getProgress gives position at index 0 and duration at index 1. For example, [1200,
            // 3600] shows the bar with max 3600 and progress 1200, while [0, 3600] hides it.
            val progress = ContentUtil.getProgress(progressData)
            val position = progress[0]
            val duration = progress[1]
            if (position > 0) {
                bar.visibility = View.VISIBLE
                bar.max = duration
                bar.progress = position
            } else {
                bar.visibility = View.GONE
            }
        }
        // A new BadgeBinder is created on each bind.
        BadgeBinder().bind(holder, data)
        // The logo view is optional. When it exists, a null logo URL hides it; otherwise the image
        // loads with the holder's placeholder.
        if (holder.getNetworkLogoView() != null) {
            val logoView = holder.getNetworkLogoView()!!
            val logoUrl = ImageLoader.Companion.getNetworkLogoUrl(item.getContentData())
            if (logoUrl == null) {
                logoView.visibility = View.GONE
            } else {
                ImageLoader.loadImage(logoUrl, logoView, holder.getNetworkLogoPlaceholder())
            }
        }
    }

    /**
     * Fills a recording's card (app.moviedetails2.RecordingItemPresenter, its only caller) the way
     * [bindInfoCard] fills a details row: title with episode suffix, metadata line on the date view,
     * and the watch progress bar (hidden when nothing was watched).
     */
    fun bindInfoCard(holder: RecordingCardHolder, item: DetailsItem) {
        // As in the other overload, missing content data throws here; this overload does not use
        // the payload.
        val data = item.getContentData()!!
        // Each view on a recording card is nullable, so a missing title, date or progress view is
        // skipped instead of failing.
        holder.getTitleView()?.text = data.title + ContentUtil.getEpisodeSuffix(data)
        holder.getDateView()?.let {
            MetadataFormatter.format(it, data, StringBuilder().append("{year} \u2022 {parental_guidance_rating} \u2022 {duration} "), true)
        }
        val bar = holder.getProgressView()
        if (bar != null && !item.hideProgress && !ClientUtils.isRestrictedMode()) {
            val progress = ContentUtil.getProgress(data)
            if (progress[0] > 0) {
                bar.visibility = View.VISIBLE
                bar.max = progress[1]
                bar.progress = progress[0]
            } else {
                bar.visibility = View.GONE
            }
        }
    }

    /**
     * Builds a label from single bits of roleFlags: bit 2, bit 4, bit 8, and either bit of 0x440
     * each add one resource string, in that order, combined through joinLabels. For example,
     * roleFlags 0x0C starts from "" and adds the strings for 4 and 8, while 0 returns "".
     */
    fun getRoleFlagsLabel(a: Format): String {
        val alternate = a.roleFlags and 2
        val resources = payload as Resources
        var string = if (alternate != 0) resources.getString(2132017710) else ""
        val roleFlags = a.roleFlags
        if ((roleFlags and 4) != 0) {
            string = joinLabels(string, resources.getString(2132017713))
        }
        if ((roleFlags and 8) != 0) {
            string = joinLabels(string, resources.getString(2132017712))
        }
        return if ((roleFlags and 0x440) != 0) joinLabels(string, resources.getString(2132017711)) else string
    }

    /**
     * Produces the display name of the format's language in the user's display locale. An empty
     * tag or "und" (the undetermined code) gives "", and if both the name and the role label are
     * empty it falls back to the format's own label.
     */
    fun getLanguageLabel(a: Format): String {
        val language = a.language
        val empty = TextUtils.isEmpty(language)
        val none = ""
        var displayName: String
        if (!empty && "und" != language) {
            val sdkInt = PlatformInfo.SDK_INT
            // Before Lollipop, Locale.forLanguageTag is not available, so the tag is passed to the
            // Locale constructor. Before N, the default locale stands in for the display category.
            val locale = if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) Locale.forLanguageTag(language) else Locale(language)
            val displayLocale = if (sdkInt >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.DISPLAY) else Locale.getDefault()
            displayName = locale.getDisplayName(displayLocale)
            if (!TextUtils.isEmpty(displayName)) {
                try {
                    // The first code point, not the first char, is upper-cased, so a letter stored
                    // as a surrogate pair stays whole. For example, "français" becomes "Français".
                    val offset = displayName.offsetByCodePoints(0, 1)
                    displayName = displayName.substring(0, offset).uppercase(displayLocale) + displayName.substring(offset)
                } catch (e: IndexOutOfBoundsException) {
                    // the name stays as it is
                }
            } else {
                displayName = ""
            }
        } else {
            displayName = ""
        }

        // The role-flag label is appended after the language name, so an untagged commentary track
        // can still get a label from its flags alone.
        var label = joinLabels(displayName, getRoleFlagsLabel(a))
        if (TextUtils.isEmpty(label)) {
            val formatLabel = a.label
            label = if (!TextUtils.isEmpty(formatLabel)) formatLabel!! else none
        }
        return label
    }

    /**
     * The track type comes from sampleMimeType. When that gives -1, it is inferred in order: a
     * video codec in codecs gives 2, an audio codec gives 1, a known width or height gives 2, no
     * channel count and no sample rate gives -1, and anything else gives 1.
     */
    override fun getTrackName(a: Format): String {
        var h = MimeTypeUtil.getTrackType(a.sampleMimeType)
        val i = a.channelCount
        val u1 = a.height
        val t = a.width
        if (h == -1) {
            a.codecs.let {
                h = when {
                    MimeTypeUtil.getVideoMediaMimeType(it) != null -> 2
                    MimeTypeUtil.getAudioMediaMimeType(it) != null -> 1
                    t != -1 || u1 != -1 -> 2
                    i == -1 && a.sampleRate == -1 -> -1
                    else -> 1
                }
            }
        }

        val resources = payload as Resources
        val none = ""
        val bitrate = a.bitrate
        // Video joins the role label, width by height when both are known, and the bitrate in
        // megabits. For example, a bitrate of 4500000 is passed as 4.5f.
        val trackName = when {
            h == 2 -> joinLabels(
                getRoleFlagsLabel(a),
                if (t != -1 && u1 != -1) resources.getString(2132017709, t, u1) else "",
                if (bitrate != -1) resources.getString(2132017707, bitrate / 1000000f) else none
            )

            // Audio joins the language label, a channel-layout string and the bitrate. The layout
            // string is picked by channelCount: 1, 2, 6 or 7, 8, or one shared string for any
            // other count of at least 1. A count below 1 adds nothing.
            h == 1 -> joinLabels(
                getLanguageLabel(a),
                if (i != -1 && i >= 1) {
                    when (i) {
                        1 -> resources.getString(2132017708)
                        2 -> resources.getString(2132017717)
                        6, 7 -> resources.getString(2132017719)
                        8 -> resources.getString(2132017720)
                        else -> resources.getString(2132017718)
                    }
                } else "",
                if (bitrate != -1) resources.getString(2132017707, bitrate / 1000000f) else none
            )

            else -> getLanguageLabel(a)

        }

        // When every part was empty, a non-blank language code is put into a format string.
        // Otherwise a generic string is returned, so the result is never empty as long as the
        // resources are not.
        if (trackName.length != 0) {
            return trackName
        }
        val language = a.language
        return if (language != null && !language.trim().isEmpty()) resources.getString(2132017722, language)
        else resources.getString(2132017721)
    }

    /**
     * Folds the parts left to right and skips empty ones. The first non-empty part becomes the
     * result, and each later one is combined with the result so far through a two-argument format
     * string. For example, ("English", "", "2.5") formats English with 2.5. The payload is cast
     * only when a second non-empty part appears.
     */
    fun joinLabels(vararg ls: String): String =
        ls.fold("") { joined, s ->
            if (s.length > 0) {
                if (TextUtils.isEmpty(joined))
                    s
                else (payload as Resources).getString(2132017706, joined, s)
            } else joined
        }

    /**
     * Chooses its branch by kind, and each branch casts both o and payload to that kind's types.
     * Any kind not listed falls to the last branch, which requires a PlayerEvent and a
     * PlayerEventDispatcher.
     */
    override fun accept(o: Any) {
        when (kind) {
            1 -> {
                (o as Number).toLong()
                // Kind 1 does nothing with the emitted number beyond the cast; each emission logs
                // one HeartbeatEvent carrying the timer's current interval.
                val interval = (payload as HeartbeatTimer).heartbeatInterval
                AppLogger.get().logEvent(HeartbeatEvent(interval))
            }

            // Kind 5 runs the holder's action for every emitted value, whether it is true, false
            // or null.
            5 -> {
                o as Boolean?
                (payload as RunnableHolder).action.run()
            }

            // Hides the controls when the timer fires, unless the session is neither stopped nor
            // playing, or the controller reports STATE_BUFFERING.
            10 -> {
                (o as Number).toLong()
                AppLogger.get().debug("k", "hide fragment timer fired")
                val fragment = payload as PlayerControlsFragment
                // playbackState stays null when there is no controller or no state, and null
                // counts as not buffering, so the hide can go ahead.
                var playbackState: Int? = null
                val controller = fragment.mediaController
                if (controller != null) {
                    val state = controller.playbackState
                    if (state != null) {
                        playbackState = state.state
                    }
                }
                val buffering = playbackState != null && playbackState == PlaybackStateCompat.STATE_BUFFERING
                val session = PlaybackSessionManager.getInstance().currentSession
                if (session != null) {
                    val sessionState = session.stateInfo.state
                    // The session check runs before the buffering check, and a session with a null
                    // state throws here instead of being treated as stopped.
                    Objects.requireNonNull(sessionState)
                    if (sessionState != State.STOPPED && sessionState != State.PLAYING) {
                        AppLogger.get().debug("k", "NOT hiding fragment because we are in state {}", playbackState)
                        return
                    }
                }
                if (!buffering) {
                    // A fragment with no fragment manager is not hidden, yet the method still
                    // returns. commitAllowingStateLoss lets the hide commit even after the
                    // activity has saved its state, where a plain commit would throw.
                    val fragmentManager = fragment.fragmentManager
                    if (fragmentManager != null) {
                        val transaction = fragmentManager.beginTransaction()
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                    return
                }
                AppLogger.get().debug("k", "NOT hiding fragment because we are in state {}", playbackState)
            }

            12 -> {
                // Kind 12 republishes the event first and then a fresh summary. requireNonNull
                // throws if the view model has no account, after the event has already been
                // published.
                val event = o as RecordingEvent
                (payload as RecordingsViewModel).run {
                    recordingEvents.publish(event)
                    summary.publish(RecordingsSummary(Objects.requireNonNull(account), RecordingManager.getStorageUsage()))
                }
            }

            13 -> (payload as RecordingListCache).run {
                // Kind 13 replaces the cached list as a whole with the emitted one; the elements
                // are not checked when cast.
                recordings = o as List<Recording>
            }

            14 -> {
                val throwable = o as Throwable
                (payload as SeriesOptionsController).run {
                    // Kind 14 is the error path: the progress indicator is hidden first, then the
                    // result is reported with code 5. The user-facing flag is false for any
                    // throwable that is not a RecordingException, and the error dialog is shown
                    // last.
                    actionPresenter.hideProgress()
                    onActionResult(5, if (throwable is RecordingException) throwable.isUserFacing() else false)
                    RecordingErrorReporter(throwable, null, null, actionPresenter.host, null).show()
                }
            }

            15 -> {
                o as List<*>
                (payload as DataLoadTask).run {
                    // Kind 15 ignores the emitted list itself. A blocking task whose loader is not
                    // loaded shows a data-error dialog, a loaded blocking task completes, and a
                    // non-blocking task does nothing.
                    val loaded = loader.loaded
                    val isBlocking = blocking
                    if (!loaded) {
                        if (isBlocking) {
                            val builder = ErrorDialog.Builder(ErrorType.DATA_ERROR)
                            builder.applyDefaults()
                            builder.dismissAction = DialogAction(5)
                            builder.show()
                        }
                    } else if (isBlocking) {
                        taskComplete()
                    }
                }
            }

            16 -> {
                val contentData = o as ContentData
                (payload as RecordingDetailsViewModel).run {
                    // Kind 16 matches either the recording's program id or the content id. A match
                    // with a recording id refetches that recording: if it is found, contentData is
                    // rebuilt from it; if not, contentData is set to null. A match with no
                    // recording id leaves contentData unchanged.
                    if (programId == contentData.recording?.program_id || contentId == contentData.getContentId()) {
                        val id = contentData.recording?.id
                        if (id != null) {
                            val found = RecordingUtils.getRecording(id)
                            this.contentData = if (found != null) ContentDataMapper.fromRecording(found, null, false) else null
                        }
                    }
                }
            }

            // Kind 17 hands the throwable and a fixed message to the synchronizer's static
            // logFailure.
            17 -> WatchNextSynchronizer.logFailure(
                payload as WatchNextSynchronizer,
                "Syncing Watch Next row with recents failed",
                o as Throwable
            )

            18 -> {
                o as Throwable
                val handler = payload as PlaybackDeeplinkHandler
                val activity = handler.activity
                // Kind 18 logs without the throwable, then shows a cancelable alert whose positive
                // action is a DialogCallbacks for this handler with code 7.
                AppLogger.get().error(handler.tag, "Playback deeplink failed: ")
                val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
                builder.titleRes = 2132017499
                builder.messageRes = 2132017498
                builder.positiveButtonRes = 2132018304
                builder.cancelable = true
                builder.positiveAction = DialogCallbacks(handler, 7)
                builder.show(activity)
            }

            19 -> {
                val dnsState = o as DnsState
                (payload as LegalSettingsFragment).run {
                    // Kind 19 sets each switch's text from the on and off strings according to its
                    // own flag, so the two switches can differ.
                    localDnsSwitch.text = if (dnsState.localDnsEnabled) textON else textOFF
                    globalDnsSwitch.text = if (dnsState.globalDnsEnabled) textON else textOFF
                    Objects.requireNonNull(dnsSettings)
                }
            }

            // Kind 20 completes the emitter's Single with the emitted value as its success.
            20 -> (payload as SingleResultEmitter<Any>).onSuccess(o!!)
            24 -> {
                // Kind 24 logs the error's text at debug level before passing it on to the
                // Completable emitter as its error.
                val error = o as Throwable
                AppLogger.get().debug("EchoIPChecker", error.toString())
                (payload as CompletionEmitter).onError(error)
            }

            else -> {
                val event = o as PlayerEvent
                (payload as PlayerEventDispatcher).dispatch(event)
            }
        }
    }


    /**
     * As a component factory, this returns the same payload object on every call, whatever the
     * container holds.
     */
    override fun create(container: ComponentLookup): Any? = payload

    /**
     * A null payload ends in throwNotNullViolation(1), which throws IllegalStateException naming
     * getAnnotations.
     */
    override fun getAnnotations(): Annotations {
        val annotations = payload as Annotations?
        if (annotations == null) {
            throwNotNullViolation(1)
        }
        return annotations
    }

    /**
     * lock and unlock need a Lock payload, such as the ReentrantLock made by the Int constructor,
     * and each lock must be matched by an unlock.
     */
    override fun lock() {
        (payload as Lock).lock()
    }

    override fun unlock() {
        (payload as Lock).unlock()
    }

    /**
     * A success result is ignored after the cast, and the payload's onCanceled is called instead.
     */
    override fun onSuccess(o: Any?) {
        o as Void?
        (payload as CancelListener).onCanceled()
    }

    /**
     * The view's overlay is stored as the payload, not the view itself.
     */
    constructor(view: ViewGroup) : this(view.overlay, 2)
    constructor(resources: Resources) : this(resources, 8)
    constructor(epdDataLoader: EpdDataLoader) : this(epdDataLoader, 3)
    constructor(playerInterface: PlayerInterface) : this(playerInterface, 11) {
        CopyOnWriteArrayList<Any>()
    }

    /**
     * The marker only tells this overload apart; the payload is a new WallpaperLoader (kind 22).
     */
    constructor(marker: Byte, dispatcher: Int) : this(
        WallpaperLoader(AppManager.getAppContext()),
        dispatcher
    )

    /**
     * A null argument throws IllegalArgumentException through throwNotNullViolation(0) before the
     * primary constructor runs.
     */
    constructor(annotations: Annotations?) : this(annotations ?: throwNotNullViolation(0), 25)

    /**
     * The Int value is not used; each call creates its own ReentrantLock.
     */
    constructor(marker: Int) : this(ReentrantLock(), 0)


    companion object {
        @JvmStatic
        fun throwNotNullViolation(i: Int): Nothing {
            val format = if (i != 1) "Argument for @NotNull parameter '%s' of %s.%s must not be null"
            else "@NotNull method %s.%s must not return null"
            val args = arrayOfNulls<Any>(if (i != 1) 3 else 2)
            args[0] = if (i != 1) "annotations" else "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl"
            args[1] = if (i != 1) "kotlin/reflect/jvm/internal/impl/descriptors/annotations/AnnotatedImpl" else "getAnnotations"
            if (i != 1) {
                args[2] = "<init>"
            }
            val message = String.format(format, *args)
            throw if (i != 1) IllegalArgumentException(message) else IllegalStateException(message)
        }

        @JvmStatic
        fun bindGenre(holder: DetailsViewHolder, item: DetailsItem) {
            val contentData = item.getContentData()
            holder.getGenreView().apply {
                when (contentData == null) {
                    true -> visibility = View.GONE
                    else -> contentData.let { TokenTranslationMaps.translate(it, "genre") }
                        .let {
                            if (StringUtils.isNotEmpty(it)) {
                                visibility = View.VISIBLE
                                text = it
                            } else visibility = View.GONE
                        }
                }
            }
        }

        /** [bindGenre] for a recording's card; a card without a genre view is left alone. */
        @JvmStatic
        fun bindGenre(holder: RecordingCardHolder, item: DetailsItem) {
            val genreView = holder.getGenreView() ?: return
            val genre = item.getContentData()?.let { TokenTranslationMaps.translate(it, "genre") }
            if (StringUtils.isNotEmpty(genre)) {
                genreView.visibility = View.VISIBLE
                genreView.text = genre
            } else {
                genreView.visibility = View.GONE
            }
        }

        @JvmStatic
        fun parseCodecs(reader: ByteReader): ActionDispatcher? {
            reader.skipBytes(2)
            val header = reader.readUnsignedByte()
            val profile = header shr 1
            val level = ((reader.readUnsignedByte() shr 3) and 0x1f) or ((header and 1) shl 5)
            val prefix = when (profile) {
                4, 5, 7 -> "dvhe"
                8 -> "hev1"
                9 -> "avc3"
                else -> return null
            }
            // level is padded to two digits. For example, header byte 0x10 gives profile 8, and a
            // next byte of 0x30 gives level 6, which yields "hev1.08.06" wrapped with kind 7.
            val codecs = StringBuilder().append(prefix).append(".0").append(profile)
                .append(if (level >= 10) "." else ".0").append(level).toString()
            return ActionDispatcher(codecs, 7)
        }

    }
}
