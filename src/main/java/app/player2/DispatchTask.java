/*
 * Runnable that, for kind 0, hands an internal media error to a BasePlayer. The target must be a
 * BasePlayer and the value a String message, or the casts throw ClassCastException.
 */
package app.player2;



import com.symerex.client.connect.core.log.AppLogger;

// kind 0 reports an internal media error, any other kind forwards a value to the player
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;
    public final long time;

    public DispatchTask(Object target, Object value, long time, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.time = time;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long errorTime;
        switch (this.kind) {
            case 0:
                BasePlayer basePlayer = (BasePlayer) this.target;
                basePlayer.getClass();
                // Media info is refreshed from the player's current params and tracker before the
                // error is handled, so the logged details match the state at the time of failure.
                AppLogger.getInstance().mediaInfo.update(basePlayer.playbackParams, basePlayer.playbackTracker);
                errorTime = this.time;
                // The same captured time goes to both the error handler and the dispatched event,
                // so the two report one moment.
                basePlayer.onMediaInternalError2(errorTime, (String) this.value);
                basePlayer.dispatchEvent((String) this.value, (String) null, errorTime);
                return;
            default:
                return;
        }
    }
}
