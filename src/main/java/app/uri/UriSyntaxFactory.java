/*
 * Holds stop-character sets for scanning URI components and builds URISyntaxException values from
 * a cursor.
 */
package app.uri;

import java.net.URISyntaxException;
import java.util.BitSet;

import app.cursor.RangeCursor;

public final class UriSyntaxFactory {
	public static final BitSet STOP_CHARS      = new BitSet(256);
	public static final BitSet USERINFO_STOP   = new BitSet(256);
	public static final BitSet BRACKET_END     = new BitSet(256);
	public static final BitSet HOST_STOP       = new BitSet(256);

	static {
		STOP_CHARS.set('/');
		STOP_CHARS.set('#');
		STOP_CHARS.set('?');
		USERINFO_STOP.or(STOP_CHARS);
		USERINFO_STOP.set('@');
		BRACKET_END.set(']');
		HOST_STOP.or(STOP_CHARS);
		HOST_STOP.set(':');
	}

	public static URISyntaxException newSyntaxException(CharSequence inputABC, RangeCursor cursor, String message) {
		int   index      = cursor.upperBound;
		int   pos        = cursor.pos;

		String formatted = inputABC.subSequence(0, index).toString();
		return new URISyntaxException(formatted, message, pos);
	}

}
