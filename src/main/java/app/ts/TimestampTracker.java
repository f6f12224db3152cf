/*
 * Holds the state used while scanning a stream for timestamps: an adjuster, a scratch buffer,
 * first, last and maximum timestamps, and pending and reset flags.
 */
package app.ts;

import androidx.media3.common.C;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;

public final class TimestampTracker {
    public final TimestampAdjuster timestampAdjuster;
    public final ParsableByteArray scratch;
    public boolean sawFirstTimestamp;
    public long lastTimestamp;
    public long maxTimestamp;
    public long firstTimestamp;
    public boolean pendingTimestamp;
    public boolean resetPending;

    public TimestampTracker() {
        timestampAdjuster = new TimestampAdjuster(0L);
        // C.TIME_UNSET marks a timestamp that has not been seen yet.
        firstTimestamp = C.TIME_UNSET;
        lastTimestamp = C.TIME_UNSET;
        maxTimestamp = C.TIME_UNSET;
        scratch = new ParsableByteArray();
    }

    /**
     * Empties scratch, flags a pending reset and resets the peek position of input.
     */
    public final void reset(ExtractorInput input) {
        byte[] emptyBuffer = Util.EMPTY_BYTE_ARRAY;
        // The scratch buffer is pointed at the empty array, which drops its previous contents.
        scratch.reset(emptyBuffer, emptyBuffer.length);
        resetPending = true;
        // Resetting the peek position leaves the next peek starting at the input's current read
        // position.
        input.resetPeekPosition();
    }
}
