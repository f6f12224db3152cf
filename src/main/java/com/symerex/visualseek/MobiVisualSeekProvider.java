package com.symerex.visualseek;

import android.support.v4.media.session.MediaSessionCompat;

import com.symerex.client.util.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import loaders.SeekLoadTask;

import seekdata.VisualSeekListener;

import app.thumbnails.ThumbnailEntry;
import app.thumbnails.ThumbnailListener;

public final class MobiVisualSeekProvider {

    /**
     * Created lazily on the first call, without synchronization.
     */
    public static MobiVisualSeekProvider getInstance() {
        if (instance == null) {
            instance = new MobiVisualSeekProvider();
        }
        return instance;
    }

    public static MobiVisualSeekProvider instance;
    /**
     * All three maps share the session token as key. release removes an entry from all of them
     * together.
     */
    public final HashMap seeksByToken = new HashMap();
    public final HashMap sessionsByToken = new HashMap();
    public final HashMap callbacksByToken = new HashMap();
    /**
     * The seek preview's listeners (app.thumbnails.ThumbnailListener) by session token. The
     * CallbackForwarder of the token tells them of the load too: its end as onReset, its progress,
     * and an error text as onImageUrl.
     */
    public final HashMap<MediaSessionCompat.Token, Set<ThumbnailListener>> listeners = new HashMap<>();
    public boolean initialized;
    /** The models by session token under PlaybackConsumer's name: the same map as seeksByToken. */
    public final HashMap models = this.seeksByToken;
    /** The model callback (ModelCallback) of each session token's model. */
    public final HashMap callbacks = new HashMap();

    /**
     * Does nothing for an unknown token. Resets before removal so the loaders' callbacks are cut
     * off first.
     */
    public final void release(MediaSessionCompat.Token token) {
        HashMap hashMap = this.seeksByToken;
        if (StringUtils.isNotEmpty(hashMap)) {
            MobiVisualSeek mobiVisualSeek = (MobiVisualSeek) hashMap.get(token);
            if (mobiVisualSeek != null) {
                mobiVisualSeek.reset();
                hashMap.remove(token);
                this.sessionsByToken.remove(token);
                this.callbacksByToken.remove(token);
                this.callbacks.remove(token);
            }
        }
    }

    /** The visual seek models by session token, as the seek preview reads them. */
    public HashMap getVisualSeeks() {
        return this.seeksByToken;
    }

    /** The media sessions by session token, as the seek preview reads them. */
    public HashMap getSessions() {
        return this.sessionsByToken;
    }

    public enum VS_MEDIA_TYPE {
        LIVE,
        VOD,
        RECORDING,
        CATCHUP
    }

    /**
     * Records the latest event values and forwards each event to every listener registered under
     * its token. With no listeners, events are only recorded.
     */
    public class CallbackForwarder implements VisualSeekListener {
        public ThumbnailEntry thumbnail;
        public int thumbnailIndex;
        public boolean complete;
        public float progress;
        public String error;
        public boolean started = false;
        public final MediaSessionCompat.Token token;

        public CallbackForwarder(MediaSessionCompat.Token token) {
            this.token = token;
        }

        /** A copy of the seek preview's listeners of this token (none when nobody subscribed). */
        private Set<ThumbnailListener> previewListeners() {
            Set<ThumbnailListener> set = listeners.get(this.token);
            return set == null ? new HashSet<>() : new HashSet<>(set);
        }

        @Override
        public final void onComplete() {
            this.complete = true;
            for (ThumbnailListener listener : previewListeners()) {
                listener.onReset();
            }
            MobiVisualSeekProvider mobiVisualSeekProvider = MobiVisualSeekProvider.this;
            if (mobiVisualSeekProvider.callbacksByToken.get(this.token) != null) {
                for (VisualSeekListener listener : (Set<VisualSeekListener>) mobiVisualSeekProvider.callbacksByToken.get(this.token)) {
                    listener.onComplete();
                }
            }
        }

        @Override
        public final void onProgress(float value) {
            this.progress = value;
            for (ThumbnailListener listener : previewListeners()) {
                listener.onProgress(value);
            }
            MobiVisualSeekProvider mobiVisualSeekProvider = MobiVisualSeekProvider.this;
            // Only the first progress event does this. It sets releaseMode to -1 so later pages
            // release at once. It then either frees a load loop parked on awaitingRelease or
            // starts loading on EXECUTOR if it never began.
            if (!this.started && mobiVisualSeekProvider.seeksByToken.get(this.token) != null) {
                ((MobiVisualSeek) mobiVisualSeekProvider.seeksByToken.get(this.token)).releaseMode = -1;
                MobiVisualSeek mobiVisualSeek = (MobiVisualSeek) mobiVisualSeekProvider.seeksByToken.get(this.token);
                if (mobiVisualSeek.awaitingRelease) {
                    if (mobiVisualSeek.releaseMode == 0) {
                        mobiVisualSeek.releaseMode = 1;
                    }
                    mobiVisualSeek.loadSignal.release();
                } else if (!mobiVisualSeek.loadStarted) {
                    MobiVisualSeek.EXECUTOR.execute(new SeekLoadTask(mobiVisualSeek, 1));
                }
                this.started = true;
            }
            if (mobiVisualSeekProvider.callbacksByToken.get(this.token) != null) {
                for (VisualSeekListener listener : (Set<VisualSeekListener>) mobiVisualSeekProvider.callbacksByToken.get(this.token)) {
                    listener.onProgress(value);
                }
            }
        }

        @Override
        public final void onThumbnail(ThumbnailEntry thumbnail, int index, boolean done) {
            this.thumbnail = thumbnail;
            this.thumbnailIndex = index;
            MobiVisualSeekProvider mobiVisualSeekProvider = MobiVisualSeekProvider.this;
            if (mobiVisualSeekProvider.callbacksByToken.get(this.token) != null) {
                for (VisualSeekListener listener : (Set<VisualSeekListener>) mobiVisualSeekProvider.callbacksByToken.get(this.token)) {
                    listener.onThumbnail(thumbnail, index, done);
                }
            }
        }

        @Override
        public final void onError(String str) {
            this.error = str;
            for (ThumbnailListener listener : previewListeners()) {
                listener.onImageUrl(str);
            }
            MobiVisualSeekProvider mobiVisualSeekProvider = MobiVisualSeekProvider.this;
            if (mobiVisualSeekProvider.callbacksByToken.get(this.token) != null) {
                for (VisualSeekListener listener : (Set<VisualSeekListener>) mobiVisualSeekProvider.callbacksByToken.get(this.token)) {
                    listener.onError(str);
                }
            }
        }
    }

    /**
     * A seek bubble's thumbnail update waiting for its listener: DeferredTask kind 2 hands it over
     * on the main thread (reset first, then progress, then the image URL once).
     */
    public static final class PendingUpdate {
        public boolean reset;
        public float progress;
        public String imageUrl;
    }

    /**
     * The callback PlaybackConsumer gives a model it builds (ThumbnailVisualSeek): forwards the
     * model's events like CallbackForwarder and is told when the model is ready, with its frame
     * interval in seconds (0: nothing will load).
     */
    public final class ModelCallback extends CallbackForwarder {
        /** The interval of the ready model, -1 until it is ready. */
        public int readyInterval = -1;

        public ModelCallback(MediaSessionCompat.Token token) {
            super(token);
        }

        /** The model of this token is ready: the seek previews drop what an older model showed. */
        public final void notifyReady(int interval) {
            this.readyInterval = interval;
            Set<ThumbnailListener> set = listeners.get(this.token);
            if (set != null) {
                for (ThumbnailListener listener : new HashSet<>(set)) {
                    listener.onReset();
                }
            }
        }
    }
}
