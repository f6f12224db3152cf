package app.playback5

import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.media.PlaybackSession
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.playback.PlaybackFragment

/**
 * The TV playback controls over the full-screen player: play/pause, fast forward and rewind
 * from the remote, with the playback state and position shown. The key that opened the controls
 * (argument "triggerKeyEvent") is acted on when they start if it was a release; a press's own
 * release reaches [onKeyUp].
 */
class PlaybackControlsFragment : PlaybackFragment<PlaybackControlsFragment.ControlsView>() {

    lateinit var controlsView: ControlsView

    override fun getTitle(): String = "Playback Controls"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        val state = TextView(context)
        val position = TextView(context)
        root.addView(state)
        root.addView(position)
        controlsView = ControlsView(root, state, position)
        controlsView.refresh()
        return root
    }

    /** Shows each state the player answers with (play, pause, seek, stop). */
    private val stateCallback = object : android.support.v4.media.session.MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (::controlsView.isInitialized) controlsView.refresh()
        }
    }

    override fun onStart() {
        super.onStart()
        mediaController?.registerCallback(stateCallback, mainHandler)
        @Suppress("DEPRECATION")
        val trigger = arguments?.getParcelable<KeyEvent>("triggerKeyEvent")
        if (trigger != null && trigger.action == KeyEvent.ACTION_UP) {
            handleControlKey(trigger)
        }
    }

    override fun onStop() {
        super.onStop()
        mediaController?.unregisterCallback(stateCallback)
    }

    /** Refreshes the shown state and position (a deep link's "show info" while playing). */
    override fun showInfo() {
        if (::controlsView.isInitialized) {
            controlsView.refresh()
        }
    }

    override fun onKeyUp(event: KeyEvent): Boolean = handleControlKey(event) || super.onKeyUp(event)

    /** @return whether [event] is a playback key that was sent to the player */
    private fun handleControlKey(event: KeyEvent): Boolean {
        val controls = PlaybackSession.getInstance().mediaController?.transportControls ?: return false
        val position = PlaybackSession.getInstance().mediaController?.playbackState?.let { s ->
            if (s.state == PlaybackStateCompat.STATE_PLAYING) s.position + ((SystemClock.elapsedRealtime() - s.lastPositionUpdateTime) * s.playbackSpeed).toLong() else s.position
        } ?: 0L
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_DPAD_CENTER ->
                if (isPaused()) controls.play() else controls.pause()
            KeyEvent.KEYCODE_MEDIA_PLAY -> controls.play()
            KeyEvent.KEYCODE_MEDIA_PAUSE -> controls.pause()
            KeyEvent.KEYCODE_MEDIA_STOP -> controls.stop()
            // fast forward and rewind seek 10 s (the phone's step) from the position: the session answers seeks (onSeekTo)
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_DPAD_RIGHT -> controls.seekTo(position + 10000L)
            KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_LEFT -> controls.seekTo(maxOf(0L, position - 10000L))
            else -> return false
        }
        return true
    }

    /** The controls' state line and position, read from the session on screen. */
    class ControlsView(val root: LinearLayout, private val state: TextView, private val position: TextView) {

        fun refresh() {
            val playback = PlaybackSession.getInstance().mediaController?.playbackState
            state.text = when (playback?.state) {
                PlaybackStateCompat.STATE_PLAYING -> "Playing"
                PlaybackStateCompat.STATE_PAUSED -> "Paused"
                PlaybackStateCompat.STATE_BUFFERING -> "Buffering"
                PlaybackStateCompat.STATE_FAST_FORWARDING -> "Fast forward"
                PlaybackStateCompat.STATE_REWINDING -> "Rewind"
                else -> "Stopped"
            }
            val seconds = (playback?.position ?: 0L) / 1000L
            position.text = String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        }
    }

    /** The media controller of the player session on screen, null while none exists. */
    val mediaController: android.support.v4.media.session.MediaControllerCompat?
        get() = PlaybackSession.getInstance().mediaController
    /** A seek waiting to run (set by [seekTo]); cleared or replaced before the next one. */
    var pendingDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    /** Stops the session on screen (RecordingDelayAction's TV arm, before seeking by the delay). */
    fun stopPlayback() {
        PlaybackSession.getInstance().mediaController?.transportControls?.stop()
    }

    /** Seeks the session on screen to [seconds] after [delayMillis]; the wait is [pendingDisposable]. */
    fun seekTo(seconds: Int, delayMillis: Long) {
        pendingDisposable?.dispose()
        pendingDisposable = io.reactivex.rxjava3.core.Completable.timer(delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS, io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                pendingDisposable = null
                PlaybackSession.getInstance().mediaController?.transportControls?.seekTo(seconds * 1000L)
                if (::controlsView.isInitialized) controlsView.refresh()
            }
    }
}
