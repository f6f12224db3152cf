package app.harmonic;

import com.symerex.client.connect.core.epg.EpgProgramEntry;

public final class DeferredPlaybackAction implements D9.g_2 {
    public final HarmonicSession session;
    public final boolean flag;

    public DeferredPlaybackAction(HarmonicSession session, boolean flag) {
        this.session = session;
        this.flag = flag;
    }

    @Override // D9.g_2
    public final void accept(Object t) {
        final EpgProgramEntry entry = (EpgProgramEntry) t;
        final HarmonicSession session = this.session;
        // While an ad plays the entry is dropped. Otherwise handleStarted gets it with the
        // constructor's flag, through a completable built from that action.
        if (!session.adPlaying) {
            final boolean flag = this.flag;
            final D9.a_2 action = () -> HarmonicSession.handleStarted(session, entry, flag);
            io.reactivex.rxjava3.internal.operators.completable.d_2 completable = new io.reactivex.rxjava3.internal.operators.completable.d_2(action);
            completable.v(L9.a_2.b).s();
        }
    }
}
