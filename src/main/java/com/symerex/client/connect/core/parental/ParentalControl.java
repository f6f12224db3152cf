package com.symerex.client.connect.core.parental;

import android.app.Activity;

import app.content2.PlaybackFactory;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import io.reactivex.rxjava3.core.Observable;

/**
 * The parental check before playback (the last stage of PlaybackChain): content that the
 * profile's parental controls block plays only after the PIN prompt of the chain's factory is
 * passed. Emits true when the content may play, or the prompt's own answer.
 */
public final class ParentalControl {
    public final PlaybackFactory factory;
    public final Activity activity;
    public final ContentData content;

    public ParentalControl(PlaybackFactory factory, Activity activity, ContentData content) {
        this.factory = factory;
        this.activity = activity;
        this.content = content;
    }

    /**
     * A channel is checked by the program airing on it now. Blocked content with no prompt to
     * ask (no factory) fails with the refused-PIN error (14): it never plays unasked.
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> check() {
        return ParentalControls.loadContentSingle(content).flatMapObservable(loaded -> {
            if (!ParentalControls.isContentBlocked(loaded)) {
                return Observable.just(Boolean.TRUE);
            }
            ParentalControls.initialized = true;
            ParentalControls.currentContent = content;
            if (factory == null) {
                return Observable.error(new PlaybackException(14));
            }
            return (Observable<Boolean>) factory.createSingle(activity, "play restricted contents").toObservable();
        });
    }
}
