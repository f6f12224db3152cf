package app.subtitle.cues;

import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.extractor.text.SubtitleDecoderException;

import java.nio.ByteBuffer;
import java.util.Objects;

import u1.g_2;
import u1.h_2;
import u1.i_2;
import u1.k_2;
import u1.l_2;
import u1.m_2;

public final class TextSubtitleDecoder extends E0.f_2 implements i_2 {

  public final m_2 parser;

  public TextSubtitleDecoder(m_2 parser) {
    // Two input and two output buffers are used.
    super(new k_2[2], new l_2[2]);
    DecoderInputBuffer[] inputBuffers = this.e;
    // Asserts the buffer count matches, then presizes each input buffer to 1024 before any
    // decoding.
    A0.a_2.e(this.g == inputBuffers.length);
    for (DecoderInputBuffer inputBuffer : inputBuffers) {
      inputBuffer.o(1024);
    }
    this.parser = parser;
  }

  @Override
  public final DecoderInputBuffer g() {
    return new k_2();
  }

  @Override
  public final E0.e_2 h() {
    return new g_2(this);
  }

  @Override
  public final DecoderException i(Throwable th) {
    return new SubtitleDecoderException("Unexpected decode error", th);
  }

  @Override
  public final DecoderException j(DecoderInputBuffer decoderInputBuffer, E0.e_2 items,
      boolean z) {
    DecoderException decoderException = null;
    k_2 inputBuffer = (k_2) decoderInputBuffer;
    l_2 outputBuffer = (l_2) items;
    try {
      if (false) {
        throw (SubtitleDecoderException) null;
      }
      ByteBuffer byteBuffer = inputBuffer.e;
      Objects.requireNonNull(byteBuffer);
      // When z is set, the parser is reset before this sample is parsed.
      if (z) {
        parser.reset();
      }
      // The whole buffer is parsed from offset 0 to its limit, so the ByteBuffer must be
      // array-backed.
      h_2 subtitle = parser.a(0,
          byteBuffer.array(), byteBuffer.limit());
      long j = inputBuffer.o;
      long j2 = inputBuffer.r;
      outputBuffer.c = j;
      outputBuffer.e = subtitle;
      // When r is Long.MAX_VALUE, n falls back to the sample time o.
      outputBuffer.n = j2 == Long.MAX_VALUE ? j : j2;
      outputBuffer.d = false;
    } catch (SubtitleDecoderException e) {
      decoderException = e;
    }
    return decoderException;
  }

  @Override
  public final void b(long j) {
  }
}
