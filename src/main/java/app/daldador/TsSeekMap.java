package app.daldador;

import A0.N_2;

import java.io.IOException;

public final class TsSeekMap extends a1.e_2 {

    public TsSeekMap(a1.e_2.d_2 seekParameters, a1.e_2.f_2 timestampSeeker, long durationUs, long floorTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, int approxBitrate) {
        super(seekParameters, timestampSeeker, durationUs, floorTimePosition, ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBitrate);
    }

    public static final class TsSeekFinder implements a1.e_2.f_2 {
        public final A0.E_2 timestampAdjuster;
        public final int pid;
        public final A0.z_2 buffer;

        public TsSeekFinder(int pid, A0.E_2 timestampAdjuster) {
            this.pid = pid;
            this.timestampAdjuster = timestampAdjuster;
            buffer = new A0.z_2();
        }

        @Override
        public final a1.e_2.e_3 a(a1.i_2 input, long targetTimeUs) throws IOException {
            long position = input.d;
            A0.z_2 buffer = this.buffer;
            // At most 112800 bytes are read (600 packets of 188), or fewer near the end of input.
            int bufferSize = (int) Math.min(112800, input.c - position);
            buffer.D(bufferSize);
            input.e(buffer.a, 0, bufferSize, false);
            // The value stays at the unset marker until a timestamp at or before the target is
            // seen. It holds a time, not a position.
            long floorBytePosition = -9223372036854775807L;
            int startOfTsPacket = buffer.b;

            int limit = buffer.c;
            long floorPacketOffset = -1;
            while (buffer.a() >= 188) {
                byte[] bytes = buffer.a;

                // 0x47 (71) is the TS sync byte.
                int tsPacketStartOffset;
                tsPacketStartOffset = startOfTsPacket;
                // Bytes before the next sync byte are skipped.
                while (tsPacketStartOffset < limit && bytes[tsPacketStartOffset] != 71) {
                    tsPacketStartOffset++;
                }

                int tsPackerEndOffset = tsPacketStartOffset + 188;
                // A packet not wholly inside the buffer ends the scan.
                if (tsPackerEndOffset > limit) {
                    break;
                }

                long packetTimestamp = C9.a_2.C(buffer, tsPacketStartOffset, this.pid);

                if (packetTimestamp != -9223372036854775807L) {
                    long timeUs = this.timestampAdjuster.b(packetTimestamp);

                    if (timeUs > targetTimeUs) {
                        // Without an earlier timestamp, the found time is reported with the scan
                        // start position. Otherwise the search narrows to the last packet before
                        // the target.
                        if (floorBytePosition == -9223372036854775807L) {
                            return new a1.e_2.e_3(timeUs, -1, position);
                        }
                        return new a1.e_2.e_3(-9223372036854775807L, 0, floorPacketOffset + position);
                    }
                    // A timestamp within 100000 us of the target is close enough. Example: target
                    // 5000000, time 4950000 returns this packet.
                    if (100000 + timeUs > targetTimeUs) {
                        return new a1.e_2.e_3(-9223372036854775807L, 0, position + tsPacketStartOffset);
                    }

                    floorPacketOffset = tsPacketStartOffset;
                    floorBytePosition = timeUs;
                }
                buffer.G(tsPackerEndOffset);
                startOfTsPacket = tsPackerEndOffset;
            }

            // When every timestamp is below the target, the search continues after the last packet
            // scanned.
            if (floorBytePosition != -9223372036854775807L) {
                return new a1.e_2.e_3(floorBytePosition, -2, position + startOfTsPacket);
            }
            // No timestamp for the pid was found in the window.
            return a1.e_2.e_3.d;
        }

        @Override
        public final void b() {
            byte[] bytes = N_2.f;
            // b() clears the buffer by pointing it at an empty array.
            buffer.E(bytes.length, bytes);
        }
    }
}
