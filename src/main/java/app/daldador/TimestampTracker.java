package app.daldador;

import A0.N_2;

public final class TimestampTracker {
    public final A0.E_2 timestampAdjuster;
    public final A0.z_2 scratch;
    public boolean sawFirstTimestamp;
    public long lastTimestamp;
    public long maxTimestamp;
    public long firstTimestamp;
    public boolean pendingTimestamp;
    public boolean resetPending;

    public TimestampTracker() {
        timestampAdjuster = new A0.E_2(0L);
        // All timestamps start at the unset marker.
        firstTimestamp = -9223372036854775807L;
        lastTimestamp = -9223372036854775807L;
        maxTimestamp = -9223372036854775807L;
        scratch = new A0.z_2();
    }

    /**
     * Empties scratch, flags a pending reset and sets input.f to 0.
     */
    public final void reset(a1.i_2 input) {
        byte[] emptyBuffer = N_2.f;
        scratch.E(emptyBuffer.length, emptyBuffer);
        resetPending = true;
        input.f = 0;
    }
}
