/*
 * Forwards each emission to the session's dispatchEvent with the source and position captured at
 * construction. The emitted object is ignored and the middle argument is always null.
 */
package app.harmonic;

import io.reactivex.rxjava3.functions.Consumer;

public final class PlaybackErrorConsumer implements Consumer {
    public final HarmonicSession session;
    public final String source;
    public final long position;

    public PlaybackErrorConsumer(HarmonicSession session, String source, long position) {
        this.session = session;
        this.source = source;
        this.position = position;
    }

    @Override // Consumer
    public final void accept(Object obj) {
        this.session.dispatchEvent(this.source, null, this.position);
    }
}
