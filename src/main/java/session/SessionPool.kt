package session

import android.app.Activity
import android.widget.FrameLayout
import app.media.session3.MediaSessionFactory
import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.media.constants.MediaSessionType

/**
 * The inline players' sessions: one session3 [PlaybackSession] per inline type (RECENT for a card,
 * PIP for a details header), built by [MediaSessionFactory.create] in the video frame the caller
 * passes. Taking a type's session again releases the one handed out before, so one preview of
 * each type plays at a time. Its callers: app.playback5.InlinePlayerHelper (acquire, release) and
 * app.playback5.InlinePlayerSessionFactory (the handle's session).
 */
object SessionPool {

    private const val TAG = "InlineLivePlayer"

    private val handles = HashMap<MediaSessionType, Handle>()

    /** A session handed out for [type]; [release] stops it and gives the type back to the pool. */
    class Handle internal constructor(
        val type: MediaSessionType,
        private val holder: MediaSessionFactory.MediaSessionHolder
    ) {
        val session: PlaybackSession
            get() = holder.session

        fun release() {
            synchronized(handles) {
                if (handles[type] === this) handles.remove(type)
            }
            holder.release()
        }
    }

    /**
     * Releases the session of [type] handed out before, if any, and builds a new one drawing in
     * [layout]; the fragment holding [layout] hears its events (see [MediaSessionFactory.create]).
     */
    @JvmStatic
    fun acquire(activity: Activity, layout: FrameLayout, type: MediaSessionType): Handle {
        synchronized(handles) { handles[type] }?.release()
        val handle = Handle(type, MediaSessionFactory.create(activity, layout, TAG, type))
        synchronized(handles) { handles[type] = handle }
        return handle
    }
}
