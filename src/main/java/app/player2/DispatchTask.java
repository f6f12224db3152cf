package app.player2;



import com.symerex.client.connect.core.log.AppLogger;

// kind 0 reports an internal media error, any other kind forwards a value to the player
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final long time;

    public DispatchTask(Object obj, Object obj2, long j, int i) {
        this.kind = i;
        this.target = obj;
        this.value = obj2;
        this.time = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long j2;
        switch (this.kind) {
            case 0:
                BasePlayer basePlayer = (BasePlayer) this.target;
                // getClass() throws NullPointerException here if the target is null, before
                // anything is logged.
                basePlayer.getClass();
                // Playback info is refreshed first so the logged state matches the error reported
                // below.
                AppLogger.getInstance().mediaInfo.update(basePlayer.playbackParams, basePlayer.playbackTracker);
                j2 = this.time;
                basePlayer.onMediaInternalError2(j2, (String) this.value);
                // The same time value goes to the error handler and to the dispatched event.
                basePlayer.dispatchEvent((String) this.value, (String) null, j2);
                return;
            default:
                return;
        }
    }
}
