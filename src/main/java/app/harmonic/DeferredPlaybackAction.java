/*
 * Reacts to an emitted EpgProgramEntry by calling handleStarted on the session with the stored
 * flag, running it on the RxJava computation scheduler rather than the emitting thread.
 */
package app.harmonic;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.symerex.client.connect.core.epg.EpgProgramEntry;

public final class DeferredPlaybackAction implements Consumer {
    public final HarmonicSession session;
    public final boolean flag;

    public DeferredPlaybackAction(HarmonicSession session, boolean flag) {
        this.session = session;
        this.flag = flag;
    }

    @Override // Consumer
    public final void accept(Object t) {
        final EpgProgramEntry entry = (EpgProgramEntry) t;
        final HarmonicSession session = this.session;
        // Checked when the value arrives: entries emitted while an ad plays are dropped, not
        // queued for later.
        if (!session.adPlaying) {
            final boolean flag = this.flag;
            final Action action = () -> session.handleStarted(entry, flag);
            io.reactivex.rxjava3.core.Completable completable = io.reactivex.rxjava3.core.Completable.fromAction(action);
            completable.subscribeOn(Schedulers.computation()).subscribe();
        }
    }
}
