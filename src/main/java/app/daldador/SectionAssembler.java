package app.daldador;

import A0.N_2;

import D1.F_2;
import D1.z_2;

/**
 * Reassembles sections that can span several packets. Each complete section goes to
 * sectionConsumer.
 */
public final class SectionAssembler implements F_2 {

    public final z_2 sectionConsumer;
    public final A0.z_2 sectionBuffer;

    public int headerBytesRead;
    public int payloadLength;
    public boolean sectionSyntaxIndicator;
    public boolean discontinuity;

    public SectionAssembler(z_2 sectionConsumer) {
        this.sectionConsumer = sectionConsumer;
        this.sectionBuffer = new A0.z_2(32);
    }

    @Override
    public void b() {
        // A seek marks a discontinuity, so buffered partial data is dropped.
        discontinuity = true;
    }

    @Override
    public void a(int flags, A0.z_2 source) {
        int startOfPointerField = -1;
        // Flag bit 1 marks a packet where a section starts. The pointer byte gives the offset from
        // after itself to that start.
        if ((flags & 1) != 0) {
            int u = source.u();
            startOfPointerField = source.b + u;
        }
        if (discontinuity) {
            // After a discontinuity, data is dropped until a packet that starts a section. Reading
            // then jumps to that start.
            if ((flags & 1) == 0) {
                return;
            }
            discontinuity = false;
            source.G(startOfPointerField);
            headerBytesRead = 0;
        }

        while (source.a() > 0) {
            if (headerBytesRead < 3) {
                if (headerBytesRead == 0) {
                    int u = source.u();
                    // The byte is only peeked; the position is moved back before copying.
                    source.G(source.b - 1);
                    // 0xFF marks stuffing bytes until the next section starts.
                    if (u == 255) {
                        discontinuity = true;
                        return;
                    }
                }

                // The three header bytes can arrive split across packets.
                int i = Math.min(source.a(), 3 - headerBytesRead);
                source.e(headerBytesRead, sectionBuffer.a, i);
                headerBytesRead += i;

                if (headerBytesRead == 3) {
                    A0.z_2 bitReader = sectionBuffer;
                    bitReader.G(0);
                    bitReader.F(3);
                    bitReader.H(1);
                    int u1 = bitReader.u();
                    int u2 = bitReader.u();
                    sectionSyntaxIndicator = (u1 & 0x80) != 0;
                    // The low 4 bits of u1 and all of u2 form a 12-bit length, plus 3 header
                    // bytes. Example: header 00 B0 0D gives 13 + 3 = 16.
                    payloadLength = (((u1 & 0xF) << 8) | u2) + 3;
                    byte[] bArr = bitReader.a;
                    if (bArr.length < payloadLength) {
                        // The buffer at least doubles, capped at 4098. The largest length is 4095
                        // + 3 = 4098, so the cap never falls below payloadLength.
                        bitReader.b(Math.min(4098, Math.max(payloadLength, bArr.length * 2)));
                    }
                }
            } else {
                int i = Math.min(source.a(), payloadLength - headerBytesRead);
                source.e(headerBytesRead, sectionBuffer.a, i);
                headerBytesRead += i;

                if (headerBytesRead == payloadLength) {
                    if (sectionSyntaxIndicator) {
                        byte[] bArr = sectionBuffer.a;

                        // The section ends in a checksum; a non-zero result means it is corrupt.
                        int i2 = payloadLength;
                        int m = N_2.m(0, bArr, i2, -1);

                        if (m != 0) {
                            discontinuity = true;
                            return;
                        }

                        // The trailing 4 checksum bytes are hidden from the consumer.
                        sectionBuffer.F(payloadLength - 4);
                    } else {
                        sectionBuffer.F(payloadLength);
                    }

                    sectionBuffer.G(0);
                    sectionConsumer.a(sectionBuffer);
                    // The reset lets the loop read another section from the same packet.
                    headerBytesRead = 0;
                }
            }
        }
    }

    @Override
    public void c(A0.E_2 tsTimestampOffset, a1.o_2 extractorTrackOutput, F_2.c_2 tsPayloadReaderIdGenerator) {
        sectionConsumer.c(tsTimestampOffset, extractorTrackOutput, tsPayloadReaderIdGenerator);
        // After init, data is ignored until a packet that starts a section.
        discontinuity = true;
    }
}
