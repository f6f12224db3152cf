/*
 * Rebuilds MPEG-TS sections from packet payloads and passes each complete section to a
 * SectionPayloadReader. Bytes go into sectionBuffer, first the 3-byte header, which gives the
 * section length, then the body. headerBytesRead counts the bytes of the current section across
 * calls. After init, seek, stuffing or a failed checksum, discontinuity drops data until the next
 * payload that starts a section.
 */
package app.ts;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;

import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.ts.SectionPayloadReader;
import androidx.media3.extractor.ts.TsPayloadReader;

public final class SectionAssembler implements TsPayloadReader {

    public final SectionPayloadReader sectionConsumer;
    public final ParsableByteArray sectionBuffer;

    public int headerBytesRead;
    public int payloadLength;
    public boolean sectionSyntaxIndicator;
    public boolean discontinuity;

    public SectionAssembler(SectionPayloadReader sectionConsumer) {
        this.sectionConsumer = sectionConsumer;
        this.sectionBuffer = new ParsableByteArray(32);
    }

    @Override
    public void seek() {
        discontinuity = true;
    }

    @Override
    public void consume(ParsableByteArray source, int flags) {
        int startOfPointerField = -1;
        // Flag bit 1 marks the start of a payload unit, whose first byte is the pointer field
        // giving the offset to where the next section begins.
        if ((flags & 1) != 0) {
            int u = source.readUnsignedByte();
            startOfPointerField = source.getPosition() + u;
        }
        if (discontinuity) {
            // Mid-section payloads are dropped until a unit start gives a known section boundary.
            if ((flags & 1) == 0) {
                return;
            }
            discontinuity = false;
            // Jumps past any tail of the previous section to the start given by the pointer.
            source.setPosition(startOfPointerField);
            headerBytesRead = 0;
        }

        while (source.bytesLeft() > 0) {
            if (headerBytesRead < 3) {
                if (headerBytesRead == 0) {
                    int u = source.readUnsignedByte();
                    // The byte is only peeked at, so the header copy below still includes it.
                    source.setPosition(source.getPosition() - 1);
                    // 0xFF marks stuffing bytes until the next section starts.
                    if (u == 255) {
                        discontinuity = true;
                        return;
                    }
                }

                int i = Math.min(source.bytesLeft(), 3 - headerBytesRead);
                source.readBytes(sectionBuffer.getData(), headerBytesRead, i);
                headerBytesRead += i;

                if (headerBytesRead == 3) {
                    ParsableByteArray bitReader = sectionBuffer;
                    bitReader.setPosition(0);
                    bitReader.setLimit(3);
                    bitReader.skipBytes(1);
                    int u1 = bitReader.readUnsignedByte();
                    int u2 = bitReader.readUnsignedByte();
                    sectionSyntaxIndicator = (u1 & 0x80) != 0;
                    // The length is the low 12 bits of bytes 1 and 2, plus the 3 header bytes:
                    // bytes 0xB0 0x0D give 13 + 3 = 16, with the syntax indicator set.
                    payloadLength = (((u1 & 0xF) << 8) | u2) + 3;
                    byte[] bArr = bitReader.getData();
                    if (bArr.length < payloadLength) {
                        // The largest 12-bit length is 4095, plus 3 gives 4098, so the cap always
                        // fits a whole section.
                        bitReader.ensureCapacity(Math.min(4098, Math.max(payloadLength, bArr.length * 2)));
                    }
                }
            } else {
                int i = Math.min(source.bytesLeft(), payloadLength - headerBytesRead);
                source.readBytes(sectionBuffer.getData(), headerBytesRead, i);
                headerBytesRead += i;

                if (headerBytesRead == payloadLength) {
                    if (sectionSyntaxIndicator) {
                        byte[] bArr = sectionBuffer.getData();

                        // The section ends in a checksum; a non-zero result means it is corrupt.
                        int crc = Util.crc32(bArr, 0, payloadLength, -1);

                        if (crc != 0) {
                            discontinuity = true;
                            return;
                        }

                        // The consumer sees the section without its 4 CRC bytes: 12 of the 16 in
                        // the example above.
                        sectionBuffer.setLimit(payloadLength - 4);
                    } else {
                        sectionBuffer.setLimit(payloadLength);
                    }

                    sectionBuffer.setPosition(0);
                    sectionConsumer.consume(sectionBuffer);
                    // Resetting the count lets the next section in the same payload be read in the
                    // same loop.
                    headerBytesRead = 0;
                }
            }
        }
    }

    @Override
    public void init(TimestampAdjuster tsTimestampOffset, ExtractorOutput extractorTrackOutput, TsPayloadReader.TrackIdGenerator tsPayloadReaderIdGenerator) {
        sectionConsumer.init(tsTimestampOffset, extractorTrackOutput, tsPayloadReaderIdGenerator);
        discontinuity = true;
    }
}
