/*
 * Seeks in an MPEG-TS stream by binary search over byte positions, using the PCR timestamps of one
 * PID. BinarySearchSeeker drives the search and calls TsSeekFinder at each probe position. The
 * finder scans a window of packets for PCRs, converts them to microseconds with the shared
 * TimestampAdjuster, and tells the seeker whether the target lies before, after or inside the
 * window.
 */
package app.ts;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;

import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.ts.TsUtil;

import java.io.IOException;

public final class TsSeekMap extends BinarySearchSeeker {

    public TsSeekMap(BinarySearchSeeker.SeekTimestampConverter seekParameters, BinarySearchSeeker.TimestampSeeker timestampSeeker, long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, int approxBitrate) {
        // One 188-byte TS packet serves as the approximate frame size for the search.
        super(seekParameters, timestampSeeker, durationUs, floorTimePosition, ceilingTimePosition, floorBytePosition, ceilingBytePosition,
            /* approxBytesPerFrame= */ TsExtractor.TS_PACKET_SIZE, approxBitrate);
    }

    public static final class TsSeekFinder implements BinarySearchSeeker.TimestampSeeker {
        public final TimestampAdjuster timestampAdjuster;
        public final int pid;
        public final ParsableByteArray buffer;

        public TsSeekFinder(int pid, TimestampAdjuster timestampAdjuster) {
            this.pid = pid;
            this.timestampAdjuster = timestampAdjuster;
            buffer = new ParsableByteArray();
        }

        @Override
        public final BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimeUs) throws IOException {
            long position = input.getPosition();
            ParsableByteArray buffer = this.buffer;
            // The window is at most 112800 bytes, less near the end of the input, and it is
            // peeked, so the input's read position does not move.
            int bufferSize = (int) Math.min(112800, input.getLength() - position);
            buffer.reset(bufferSize);
            input.peekFully(buffer.getData(), 0, bufferSize, false);
            long floorBytePosition = C.TIME_UNSET;
            int startOfTsPacket = buffer.getPosition();

            int limit = buffer.limit();
            long floorPacketOffset = -1;
            while (buffer.bytesLeft() >= TsExtractor.TS_PACKET_SIZE) {
                byte[] bytes = buffer.getData();

                int tsPacketStartOffset;
                tsPacketStartOffset = startOfTsPacket;
                // Scans ahead to the next sync byte; if none is found the start reaches the limit
                // and the check below ends the scan.
                while (tsPacketStartOffset < limit && bytes[tsPacketStartOffset] != TsExtractor.TS_SYNC_BYTE) {
                    tsPacketStartOffset++;
                }

                int tsPackerEndOffset = tsPacketStartOffset + TsExtractor.TS_PACKET_SIZE;
                if (tsPackerEndOffset > limit) {
                    break;
                }

                // Returns C.TIME_UNSET for packets of another PID or without a PCR.
                long packetTimestamp = TsUtil.readPcrFromPacket(buffer, tsPacketStartOffset, this.pid);

                if (packetTimestamp != C.TIME_UNSET) {
                    long timeUs = this.timestampAdjuster.adjustTsTimestamp(packetTimestamp);

                    if (timeUs > targetTimeUs) {
                        if (floorBytePosition == C.TIME_UNSET) {
                            // The first PCR in the window is already past the target, so the
                            // target lies before this probe position.
                            return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(timeUs, position);
                        }
                        // A PCR past the target after an earlier one in the window puts the seek
                        // at the earlier PCR's packet.
                        return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(floorPacketOffset + position);
                    }
                    // A PCR less than 100000 us below the target is close enough: target 5,000,000
                    // and PCR 4,950,000 give 5,050,000 > target, so that packet is the result.
                    if (100000 + timeUs > targetTimeUs) {
                        return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(position + tsPacketStartOffset);
                    }

                    floorPacketOffset = tsPacketStartOffset;
                    // floorBytePosition holds the time of the latest PCR below the target, and
                    // floorPacketOffset holds where that packet starts.
                    floorBytePosition = timeUs;
                }
                buffer.setPosition(tsPackerEndOffset);
                startOfTsPacket = tsPackerEndOffset;
            }

            if (floorBytePosition != C.TIME_UNSET) {
                // Every PCR in the window was below the target, so the search continues after the
                // last whole packet scanned, using the last PCR time as its lower bound.
                return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(floorBytePosition, position + startOfTsPacket);
            }
            return BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
        }

        @Override
        public final void onSeekFinished() {
            // The next search sizes the buffer again with reset(bufferSize).
            byte[] bytes = Util.EMPTY_BYTE_ARRAY;
            // onSeekFinished() clears the buffer by pointing it at an empty array.
            buffer.reset(bytes, bytes.length);
        }
    }
}
