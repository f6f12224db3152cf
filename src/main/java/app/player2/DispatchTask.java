package app.player2;

import androidx.leanback.widget.m_2;
import androidx.media3.exoplayer.D_2;

import app.events.EventDispatcher;
import app.platform.PlatformInfo;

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
                AppLogger.getInstance().playbackInfo.update(basePlayer.playbackParams, basePlayer.playbackTracker);
                j2 = this.time;
                basePlayer.onMediaInternalError2(j2, (String) this.value);
                // The same time value goes to the error handler and to the dispatched event.
                basePlayer.dispatchEvent((String) this.value, (String) null, j2);
                return;
            default:
                EventDispatcher eventDispatcher = (EventDispatcher) this.target;
                eventDispatcher.getClass();
                int sdkInt = PlatformInfo.sdkInt;
                D_2 player = eventDispatcher.playerListener.this$0;
                j2 = this.time;
                player.r.z0(j2, this.value);
                // Identity comparison: the callback fires only when the forwarded value is the
                // same object as Q, not merely an equal one.
                if (player.Q == this.value) {
                    m_2 callback = new m_2(2);
                    player.l.e(26, callback);
                }
                return;
        }
    }
}
