package com.symerex.client.connect.tv.multiview.player

import android.app.Activity
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import app.epg.EpgScreenBinding
import app.playback5.InlinePlayerHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.multiview.MultiviewPlayerInfo
import com.symerex.client.connect.tv.multiview.MultiviewChannelViewController
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelViewModel
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The player of one multiview tile: it loads what the tile's channel airs now (into the tile's
 * view model, again when the program ends) and plays the channel in the tile's container through
 * an inline player session. [cell] is the tile it plays in; [multiviewController] and
 * [channelViewModel] are dropped when the screen goes. The screen reads [playerInfo] for its
 * performance report when it releases the players.
 */
class MultiViewPlaybackController(
    var multiviewController: MultiviewChannelViewController?,
    private val cell: MultiviewChannelViewController,
    var channelViewModel: ChannelViewModel?
) {
    /** Records a media error of the tile's playback in [playerInfo]. */
    class ErrorReporter(private val info: MultiviewPlayerInfo) {
        fun setMediaError(code: String) {
            info.mediaError = code
        }
    }

    /** The tile views the channel plays in; null before [start] and once the screen is gone. */
    var playbackSurface: EpgScreenBinding? = null
    var stateSubscription: Disposable? = null
    /** The controller of the tile's media session, while one is connected. */
    var mediaController: MediaControllerCompat? = null
    var mediaConnection: MediaBrowserCompat? = null
    var eventsDisposable: Disposable? = null
    /** Set while the channel plays; disposing it stops the tile's playback. */
    var playbackDisposable: Disposable? = null
    var loadObserver: Disposable? = null
    var restartObserver: Disposable? = null
    var timerDisposable: Disposable? = null
    var released = false
    /** Cleared after a hardware decoder failure: the tile then plays with the software decoder. */
    var hardwareDecoderEnabled = true
    /** When playback started (seconds); 0 before. */
    var startTime = 0L

    val playerInfo = MultiviewPlayerInfo()
    val errorReporter = ErrorReporter(playerInfo)

    /** How long the tile has played, in milliseconds. */
    val playedMillis: Long
        get() = if (startTime > 0L) (TimeUtils.currentTime() - startTime) * 1000L else 0L

    /** The activity the tile plays in, from [start]; the tile keeps no activity alive. */
    var activityWeakReference = WeakReference<Activity>(null)
    private val activity: Activity?
        get() = activityWeakReference.get()

    /** The channel the tile was started with; null before [start]. */
    var channel: Channel? = null

    /** The tile views the channel plays in ([playbackSurface]). */
    val layout: EpgScreenBinding?
        get() = playbackSurface

    /** The tile's view model ([channelViewModel]). */
    val viewModel: ChannelViewModel?
        get() = channelViewModel
    private val player = InlinePlayerHelper()

    /** Starts the tile: loads [channel]'s program into the tile and then plays the channel. */
    fun start(activity: Activity, binding: EpgScreenBinding, channel: Channel) {
        activityWeakReference = WeakReference(activity)
        playbackSurface = binding
        this.channel = channel
        released = false
        totalPlayerCount++
        playerInfo.totalPlayerCount = totalPlayerCount
        loadProgram(channel, true)
    }

    /**
     * Loads what [channel] airs now into the tile's view model; with [play] the channel then plays
     * (also when the program cannot be loaded).
     */
    fun loadProgram(channel: Channel, play: Boolean) {
        loadObserver?.dispose()
        val channelId = channel.id ?: return
        val then: () -> Unit = if (play) ContentRatingAndGenreReceivedAction(this, channel) else { -> }
        loadObserver = AppManager.dependencies.getEpgChannelManager()
            .getProgramAt(TimeUtils.nowSeconds(), channelId, true)
            .map(ProgramDataMapper)
            .doOnSuccess { channelViewModel?.program?.postValue(it as ContentData) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProgramFetchConsumer(this, then, channel), ProgramErrorConsumer(this, then))
    }

    /** Plays [channel] in the container of [binding]; nothing plays once released or without a screen. */
    fun playChannel(binding: EpgScreenBinding?, channel: Channel) {
        val surface = binding ?: return
        val host = activity ?: return
        if (released) return
        InlinePlayerHelper.useHardwareDecoder = hardwareDecoderEnabled
        player.showInlinePlayer(host, surface.container, channel)
        if (startTime == 0L) {
            startTime = TimeUtils.currentTime()
        }
        playerInfo.playbackStarted = true
        playbackDisposable = Disposable.fromAction { player.stopPlayback(surface.container) }
        cell.scheduleMetadataFadeout()
        log("Playing ${channel.name}")
    }

    /** Stops what plays in [container] and shows it as before it played. */
    fun resetSurface(container: View) {
        player.resetViews(container as ViewGroup)
    }

    fun log(message: String) {
        AppLogger.getInstance().debug("MultiViewPlaybackController", message)
    }

    /**
     * Stops the tile: what plays stops and every load and subscription of the tile ends. [start]
     * plays it again.
     */
    fun release() {
        released = true
        mediaController?.transportControls?.stop()
        controllerCallback?.let { mediaController?.unregisterCallback(it) }
        controllerCallback = null
        mediaConnection?.disconnect()
        mediaConnection = null
        stateSubscription?.dispose()
        stateSubscription = null
        eventsDisposable?.dispose()
        eventsDisposable = null
        playbackDisposable?.dispose()
        playbackDisposable = null
        loadObserver?.dispose()
        loadObserver = null
        restartObserver?.dispose()
        restartObserver = null
        timerDisposable?.dispose()
        timerDisposable = null
    }

    companion object {
        /** Writes a message of the multiview players to the log. */
        fun log(message: String) {
            AppLogger.getInstance().debug("MultiViewPlaybackController", message)
        }

        /** Players started since the multiview screen opened (reported with each tile). */
        @JvmStatic
        var totalPlayerCount = 0L
    }

    /** A callback registered on [mediaController] while set; it is unregistered when the tile is torn down. */
    var controllerCallback: MediaControllerCompat.Callback? = null

    /**
     * Plays the tile's channel in [container] once the container is laid out (DeferredTask kind 5
     * runs this when the tile's screen is bound); nothing plays without a channel.
     */
    fun attachViewLater(container: android.widget.FrameLayout) {
        val channel = channelViewModel?.channel ?: return
        container.post { playChannel(playbackSurface, channel) }
    }
}
