/*
 * Mutable holder for one playback's settings and collaborators: the HTTP client and coroutine
 * scope are fixed at construction, while the source builder, buffer config, decoder name and flags
 * are public and can be reassigned.
 */
package app.player;

import app.binders.MediaSourceBuilder;
import app.media.MediaConfig;
import app.screenlock.MobiAudioTrack;

import kotlin.collections.EmptyList;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

public final class PlaybackSession {
    public MobiAudioTrack callback;

    public MediaSourceBuilder config;
    public final OkHttpClient client;
    public MediaConfig buffer = new MediaConfig();
    public boolean enabled;
    /** Set once the playback this session configures has completed (app.dispatch4.DispatchRunnable kind 1). */
    public boolean completed;
    /**
     * The default names Android's software H.264 decoder.
     */
    public String decoderName = "OMX.google.h264.decoder";
    public Boolean flagged;
    public final CoroutineScope scope;
    public int maxSize = Integer.MAX_VALUE;
    /**
     * pending starts as Kotlin's shared empty list.
     */
    public Object pending = EmptyList.INSTANCE;
    public boolean started = true;

    public PlaybackSession(MediaSourceBuilder config, CoroutineScope scope, OkHttpClient client) {
        this.config = config;
        this.enabled = true;
        // flagged is a boxed Boolean, non-null after construction unless it is reassigned.
        this.flagged = Boolean.FALSE;
        this.scope = scope;
        this.client = client;
    }
}
