/*
 * Percent-decodes strings to text and percent-encodes text into a StringBuilder, using a character
 * set to pick which bytes stay literal. ParsedUri passes unreserved, so only letters, digits and -
 * . _ ~ are written unescaped.
 */
package app.uri;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public final class PercentCodec {
	public static final BitSet subDelims   = new BitSet(256);
	public static final BitSet unreserved  = new BitSet(256);

	public static final BitSet reserved    = new BitSet(256);

	static {
		final BitSet gen = new BitSet(256);
		gen.set(':');
		gen.set('/');
		gen.set('?');
		gen.set('#');
		gen.set('[');
		gen.set(']');
		gen.set('@');

		subDelims.set('!');
		subDelims.set('$');
		subDelims.set('&');
		subDelims.set('\'');
		subDelims.set('(');
		subDelims.set(')');
		subDelims.set('*');
		subDelims.set('+');
		subDelims.set(',');
		subDelims.set(';');
		subDelims.set('=');

		for (int i = 'a'; i <= 'z'; i++) {
			unreserved.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			unreserved.set(i);
		}
		for (int i = '0'; i <= '9'; i++) {
			unreserved.set(i);
		}
		unreserved.set('-');
		unreserved.set('.');
		unreserved.set('_');
		unreserved.set('~');

		reserved.or(subDelims);
		reserved.or(gen);
	}

	public static String decode2(
			final String content,
			final Charset charset) {

		if (content == null) {
			return null;
		}
		// Each input char yields at most one byte, or three for a kept invalid escape, so the
		// buffer never needs more room than the input length.
		final ByteBuffer bb = ByteBuffer.allocate(content.length());
		final CharBuffer cb = CharBuffer.wrap(content);
		while (cb.hasRemaining()) {
			char turn = cb.get();
			// A % with fewer than two chars after it is copied as is, so %41%zz% decodes to A%zz%.
			if (turn == '%' && cb.remaining() >= 2) {
				char ul = cb.get();
				char ll = cb.get();
				int    u  = Character.digit(ul, 16);
				int    l  = Character.digit(ll, 16);
				if (u != -1 && l != -1) {
					bb.put((byte) ((u << 4) + l));
				} else {
					// invalid escape is kept as written
					bb.put((byte) '%');
					bb.put((byte) ul);
					bb.put((byte) ll);
				}
			} else {
				// Only the low 8 bits of each unescaped char are kept, so the input is handled as
				// ASCII text.
				bb.put((byte) turn);
			}
		}
		((Buffer) bb).flip();
		Charset namedCharset = charset == null ? StandardCharsets.UTF_8 : charset;
		CharBuffer ts = namedCharset.decode(bb);
		String string = ts.toString();
		return string;

	}

	/**
	 * Encodes content to bytes in the charset, UTF-8 when it is null, and writes each byte either
	 * as itself or as % with two uppercase hex digits: é in UTF-8 becomes %C3%A9 and a space
	 * becomes %20. Null content appends nothing.
	 */
	public static void encode2(
			final StringBuilder buf,
			final CharSequence content,
			final Charset charset,
			final BitSet safechars) {
		if (content == null) {
			return;
		}
		final CharBuffer cb = CharBuffer.wrap(content);
		Charset namedCharset = charset == null ? StandardCharsets.UTF_8 : charset;
		final ByteBuffer bb = namedCharset.encode(cb);
		while (bb.hasRemaining()) {
			final int b = bb.get() & 0xff;
			if (safechars.get(b)) {
				buf.append((char) b);
			} else {
				buf.append("%");
				char fc = Character.forDigit( b >> 4 & 0xf, 16 );
				final char hex1 = Character.toUpperCase(fc);
				char dc = Character.forDigit( b & 0xf, 16 );
				final char hex2 = Character.toUpperCase(dc);
				buf.append(hex1);
				buf.append(hex2);
			}
		}
	}

}
