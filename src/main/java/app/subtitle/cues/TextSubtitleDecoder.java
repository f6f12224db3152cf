/*
 * Decodes subtitle samples inside media3's SimpleDecoder by passing each input buffer's bytes to a
 * SubtitleParser and storing the resulting legacy Subtitle in an output buffer. The decoder cycles
 * a fixed pool of buffers, and output buffers return themselves to that pool when released.
 * Parsing happens in decode, which reports failure by returning an exception rather than throwing
 * it. Playback position is ignored.
 */
package app.subtitle.cues;

import androidx.media3.extractor.text.SubtitleDecoderException;

import java.nio.ByteBuffer;
import java.util.Objects;

import androidx.media3.decoder.SimpleDecoder;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoder;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;
import androidx.media3.extractor.text.SubtitleParser;

public final class TextSubtitleDecoder extends SimpleDecoder<SubtitleInputBuffer, SubtitleOutputBuffer, SubtitleDecoderException>
    implements SubtitleDecoder {

  public final SubtitleParser parser;

  public TextSubtitleDecoder(SubtitleParser parser) {
    // Two input and two output buffers form the pool SimpleDecoder reuses, and input data buffers
    // start at 1024 bytes.
    super(new SubtitleInputBuffer[2], new SubtitleOutputBuffer[2]);
    setInitialInputBufferSize(1024);
    this.parser = parser;
  }

  @Override
  public final String getName() {
    // Named after its parser, as media3 names its own delegating subtitle decoders.
    return parser.getClass().getSimpleName() + "Decoder";
  }

  @Override
  protected final SubtitleInputBuffer createInputBuffer() {
    return new SubtitleInputBuffer();
  }

  @Override
  protected final SubtitleOutputBuffer createOutputBuffer() {
    return new SubtitleOutputBuffer() {
      @Override
      public void release() {
        // Releasing hands the buffer back to this decoder, so SimpleDecoder can give it out again
        // for a later sample.
        TextSubtitleDecoder.this.releaseOutputBuffer(this);
      }
    };
  }

  @Override
  protected final SubtitleDecoderException createUnexpectedDecodeException(Throwable error) {
    return new SubtitleDecoderException("Unexpected decode error", error);
  }

  @Override
  protected final SubtitleDecoderException decode(SubtitleInputBuffer inputBuffer,
      SubtitleOutputBuffer outputBuffer, boolean reset) {
    SubtitleDecoderException decoderException = null;
    try {
      if (false) {
        throw (SubtitleDecoderException) null;
      }
      ByteBuffer byteBuffer = inputBuffer.data;
      Objects.requireNonNull(byteBuffer);
      // When reset is set, the parser is reset before this sample is parsed.
      if (reset) {
        parser.reset();
      }
      // The bytes are read from the start of the backing array up to limit, so the input buffer
      // must be array-backed or array() throws.
      Subtitle subtitle = parser.parseToLegacySubtitle(
          byteBuffer.array(), 0, byteBuffer.limit());
      long timeUs = inputBuffer.timeUs;
      long subsampleOffsetUs = inputBuffer.subsampleOffsetUs;
      // When subsampleOffsetUs is Long.MAX_VALUE, the offset falls back to timeUs.
      outputBuffer.setContent(timeUs, subtitle, subsampleOffsetUs);
      // Clears the skip flag so the decoded subtitle is delivered.
      outputBuffer.shouldBeSkipped = false;
    } catch (SubtitleDecoderException e) {
      decoderException = e;
    }
    // Null means success, and a parser exception is returned as the decode result in the form
    // SimpleDecoder expects.
    return decoderException;
  }

  @Override
  public final void setPositionUs(long positionUs) {
  }
}
