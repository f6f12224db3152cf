/*
 * On each emission, schedules a DeferredAction built from the session and the stored flag on the
 * RxJava computation scheduler. Emissions that arrive while the session is playing an ad are
 * dropped, and the emitted object itself is never used.
 */
package app.harmonic;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.player2.BasePlayer;

public final class PlaybackFailureConsumer implements Consumer {
    public final HarmonicSession session;
    public final boolean flag;

    public PlaybackFailureConsumer(HarmonicSession session, boolean flag) {
        this.session = session;
        this.flag = flag;
    }

    @Override // Consumer
    public final void accept(Object obj) {
        BasePlayer player = this.session;
        if (!player.adPlaying) {
            DeferredAction deferredAction = new DeferredAction(0, player, this.flag);
            io.reactivex.rxjava3.core.Completable.fromAction(deferredAction).subscribeOn(Schedulers.computation()).subscribe();
        }
    }
}
