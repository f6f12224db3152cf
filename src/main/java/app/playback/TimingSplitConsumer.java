/*
 * Records timing splits on a shared TimingLogger: kind 0 ends a live session fetch by adding its
 * split and dumping the log, and any other kind only adds a catch-up recording split.
 */
package app.playback;

import io.reactivex.rxjava3.functions.Consumer;

import android.util.TimingLogger;

import com.symerex.client.connect.core.util.Result2;

public final class TimingSplitConsumer implements Consumer {
    public final int kind;
    public final TimingLogger timingLogger;

    public TimingSplitConsumer(TimingLogger timingLogger, int i) {
        this.kind = i;
        this.timingLogger = timingLogger;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                PlaybackSessionModel playbackSessionModel = (PlaybackSessionModel) obj;
                this.timingLogger.addSplit("fetch live session");
                // dumpToLog writes every split taken on this logger so far.
                this.timingLogger.dumpToLog();
                return;
            default:
                Result2 result = (Result2) obj;
                TimingLogger timingLogger = this.timingLogger;
                // No dump here, so this split shows up only when the same logger is dumped later.
                timingLogger.addSplit("fetch catchup recording");
                return;
        }
    }
}
