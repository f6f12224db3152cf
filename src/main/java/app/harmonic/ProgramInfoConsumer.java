/*
 * Consumes EpgProgramEntry emissions in one of two modes chosen by kind. Kind 0 refreshes the
 * logger's content and program info from the session's channel and the entry's program. Every
 * other kind records a live recent whose position is the session's media time minus the program
 * start.
 */
package app.harmonic;

import io.reactivex.rxjava3.functions.Consumer;

import com.symerex.client.connect.core.RecentsHelper;
import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.log.AppLogger;

public final class ProgramInfoConsumer implements Consumer {
    public final int kind;
    public final HarmonicSession session;

    public ProgramInfoConsumer(HarmonicSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override // Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                HarmonicSession harmonicSession = this.session;
                EpgProgramEntry epgProgramEntry = (EpgProgramEntry) obj;
                harmonicSession.getClass();
                AppLogger.getInstance().contentInfo.update(harmonicSession.channel, epgProgramEntry.program);
                AppLogger.getInstance().programInfo.update(harmonicSession.channel, epgProgramEntry.program);
                return;
            default:
                HarmonicSession harmonicSession2 = this.session;
                EpgProgramEntry program = (EpgProgramEntry) obj;
                // No recent is added after a playback error, once playback has finished, or before
                // the session's minimum live duration is reached. For media time 5000 and
                // start_time 3000, the recent position is 2000.
                if (!harmonicSession2.playbackError && !harmonicSession2.finished && harmonicSession2.isMinLiveDurationReached()) {
                    RecentsHelper.addLiveRecent(program, harmonicSession2.getMediaTime2() - program.program.start_time);
                    return;
                }
                return;
        }
    }
}
